/*
 * Sets up AppearanceSettingsFragment's shade slider and connects the fragment's
 * SeekBarChangeHandler, which masks the given frame.
 */
package app.settings;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import pridelin.blink.R;
import l.c.e.layout.LayoutBuilder;
import app.ui.util.UiUtils;

public class ThemeSeekBarSetup implements LayoutBuilder.Listener<SeekBar> {
    public final FrameLayout frameLayout;
    public final AppearanceSettingsFragment fragment;

    public ThemeSeekBarSetup(final AppearanceSettingsFragment fragment, final FrameLayout frameLayout) {
        this.fragment = fragment;
        this.frameLayout = frameLayout;
    }

    @Override
    public final void onBuilt(@NonNull final SeekBar of) {
        // SeekBarChangeHandler uses progress as the mask's alpha, so this max is the darkest
        // shade: 154/255, about 60% black.
        of.setMax(154);
        final Context context = fragment.requireContext();
        of.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.al));
        of.setThumb(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.am));
        of.setMinimumHeight(UiUtils.dpToPx(fragment.requireContext(), 2.0F));
        // Created as an inner instance of the fragment so that it can reach the fragment's
        // settings and context.
        of.setOnSeekBarChangeListener(fragment.new SeekBarChangeHandler(frameLayout));
    }
}
