/*
 * Shows a two-row settings list and handles taps on it: row 1 opens a dialog that previews a
 * darkening shade, and row 2 flips an on/off setting. onViewCreated builds the rows and makes this
 * fragment the adapter's click listener, so every tap reaches onItemClick2, which routes it by
 * item id. The dialog's views are built once, kept in cachedView and reattached on later taps.
 * ThemeSeekBarSetup installs SeekBarChangeHandler, which repaints the mask while the slider is
 * dragged and saves the value on release. Both rows write through the shared SettingsAccessor and
 * raise DefaultFlags flag 128.
 */
package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;
import app.util2.ToolbarHelper;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import app.dialog.DialogBuilder;
import app.nav.fragment.RecyclerFragment;
import app.util.AppUtils;
import l.c.e.layout.ViewBuilder;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;

public class AppearanceSettingsFragment extends RecyclerFragment
        implements SettingsAdapter.OnSettingClickListener {

    /**
     * Taken from PageHtml when the fragment is created; every read and write below, including
     * those in SeekBarChangeHandler, goes through it.
     */
    public final SettingsAccessor settings = PageHtml.getSettings();
    public SettingsAdapter adapter;

    /**
     * Dialog content for row 1: null until the first tap, then reused so the slider keeps its
     * state between openings.
     */
    public View cachedView = null;

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle b) {
        final ArrayList<SettingItem> items = new ArrayList<>();
        final String themeTitle = getString(R.string.je);
        // Id 1 is the value onItemClick2 checks to open the shade dialog.
        items.add(new SettingItem(1, -1, themeTitle));

        final String tipTitle = getString(R.string.gn);
        final String tipDesc = getString(R.string.go);
        // Row id 2 starts with the stored checked state, so it shows the current value before any
        // tap.
        items.add(new SettingItem(2, tipTitle, tipDesc, settings.isChecked()));

        adapter = new SettingsAdapter(items);
        adapter.listener = this;

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        // With no item animator, notifyItemChanged after a toggle redraws the row in place with no
        // change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void configureTopBar(final TopNaviBarLayout bar) {
        ToolbarHelper.setupToolbarRes(bar, R.string.a9);
    }

    @Override
    public void onItemClick2(@NonNull final View view, @NonNull final SettingItem settingItem, int position) {
        int id = settingItem.itemId;
        if (id == 1) {
            final DialogBuilder builder = DialogBuilder.create(requireContext());

            // the preview and shade slider are built once and reused
            if (null == cachedView) {
                final ViewBuilder<LinearLayout> vLayout = new ViewBuilder<>(new LinearLayout(requireContext()));
                // -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT values: full width, with
                // the height fitted to the content.
                vLayout.setHeight(-2);
                vLayout.setWidth(-1);
                vLayout.params.listener = VerticalContainerSetup.INSTANCE;

                final LinearLayout linearLayout = vLayout.build();

                final ViewBuilder<FrameLayout> fLayout = new ViewBuilder<>(new FrameLayout(requireContext()));
                fLayout.setWidth(-1);
                fLayout.setHeight(-2);
                fLayout.setMargins(22, 16, 22, 16, 1);

                final FrameLayout frameLayout = fLayout.build();
                // Only the seek bar is created with this themed context, so style R.style.v
                // applies to it and to none of the other views.
                final Context zContext = new ContextThemeWrapper(requireActivity(), R.style.v);

                final ViewBuilder<SeekBar> sLayout = new ViewBuilder<>(new SeekBar(zContext));
                sLayout.setWidth(-1);
                sLayout.setHeight(-2);
                sLayout.setPadding(16, 0, 16, 0, 1);
                sLayout.setMargins(16, 0, 16, 16, 1);
                // The frame is passed in so that the slider's listener paints its mask onto the
                // same frame that holds the preview text.
                sLayout.params.listener = new ThemeSeekBarSetup(this, frameLayout);
                final SeekBar seekBar = sLayout.build();

                final ViewBuilder<TextView> tLayout = new ViewBuilder<>(new TextView(requireContext()));
                tLayout.setWidth(-1);
                tLayout.setPadding(0, 32, 0, 32, 1);
                tLayout.params.listener = new PreviewTextStyleSetup(this);
                final TextView textView = tLayout.build();

                // The text sits inside the frame, so the frame's foreground mask covers it; the
                // frame is stacked above the slider.
                frameLayout.addView(textView);
                linearLayout.addView(frameLayout);
                linearLayout.addView(seekBar);

                // Restores the saved shade, and SeekBar reports the change to its listener, which
                // paints the matching mask; a saved 0 raises no callback and leaves the frame
                // unmasked, as 0 would anyway.
                seekBar.setProgress(settings.getThemeProgress());
                cachedView = linearLayout;
            } else {
                // An Android view can have only one parent, so the cached layout is detached from
                // the previous dialog before the new one takes it; adding it while still attached
                // would throw.
                final ViewParent par = cachedView.getParent();
                final ViewGroup vG = (ViewGroup) par;
                vG.removeView(cachedView);
            }

            builder.params.customView = cachedView;
            builder.show();
        } else if (id == 2) {
            // toggle() flips the item and returns the new value, which is then both stored and
            // used to decide on the warning.
            final boolean newCheckVal = settingItem.toggle();
            if (newCheckVal) {
                if (!settings.getLayoutConfig().isEnabled()) {
                    // Warns only when the option is turned on while the layout config is disabled
                    // and the device runs below Android 10 (API 29); turning it off never warns.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        final Context context = requireContext();
                        AppUtils.showToast(context, R.string.ku);
                    }
                }
            }
            settings.setEnabled(newCheckVal);
            adapter.notifyItemChanged(position);
            DefaultFlags.getInstance().setFlag(128, true);
        }
    }

    /**
     * Slider listener for the shade dialog; as an inner class it uses the fragment's context and
     * settings, so the fragment must be attached when it runs, since requireContext throws
     * otherwise.
     */
    public class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
        public final FrameLayout frameLayout;

        public SeekBarChangeHandler(final FrameLayout layout) {
            frameLayout = layout;
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // darken the preview with a rounded mask whose alpha follows the slider
            final GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(requireContext().getResources().getDimensionPixelSize(R.dimen.radius_size));
            // The progress is used directly as the alpha byte: with the max of 154 set by
            // ThemeSeekBarSetup, progress 77 gives alpha 77/255, about 30% black.
            drawable.setColor(Color.argb(progress, 0, 0, 0));
            frameLayout.setForeground(drawable);
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Saving only on release avoids writing the setting at every drag step, and progress
            // set from code is never saved here.
            settings.setThemeProgress(seekBar.getProgress());
            DefaultFlags.getInstance().setFlag(128, true);
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // no op
        }
    }
}
