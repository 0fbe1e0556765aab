/*
 * Builds a settings screen whose rows mirror the web flags and the JavaScript switch from the
 * shared settings accessor, and writes each tap back to storage. onViewCreated assembles the
 * SettingItem list and makes this fragment the adapter's click listener, so taps arrive in
 * onItemClick2. Toggle rows flip one flag bit and save it. Row 7 opens a single-choice dialog
 * whose pick goes through onChoiceSelected. Row 10 opens the ToggleListFragment page directly, or
 * first shows a confirmation dialog while no mask bits are set.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogBuilder;
import app.nav.fragment.RecyclerFragment;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;
import app.settings.store.WebFlags;
import app.util.AppUtils;
import app.util2.ToolbarHelper;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;

public class SettingsFragment3 extends RecyclerFragment implements SettingsAdapter.OnSettingClickListener
{
    /**
     * Captured once in the constructor, so the flags object the handlers edit is the same one
     * later passed to saveFlags.
     */
    public final SettingsAccessor settings;
    public final WebFlags flags;
    /**
     * Assigned in onViewCreated; every click handler calls notifyItemRangeChanged on it.
     */
    public SettingsAdapter adapter;

    public SettingsFragment3() {
        settings = PageHtml.getSettings();
        flags = settings.getFlags();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        List<SettingItem> items = new ArrayList<>();
        String title7 = getString(R.string.bl);
        String value7 = AppUtils.getStringArrayItem(requireContext(), R.array.b, flags.getFlagState());
        // Each row is created with a leading number from 0 to 10 that matches a case in
        // onItemClick2, so the switch there handles rows by that number rather than by list
        // position.
        items.add(new SettingItem(7, -1, title7, value7));

        String title6 = getString(R.string.l6);
        String info6 = getString(R.string.l7);
        boolean selected = flags.isFlag6();
        items.add(new SettingItem(6, title6, info6, selected));

        String jsEnabled = getString(R.string.m_);
        boolean isChecked = settings.isJavaScriptEnabled();
        items.add(new SettingItem(0, jsEnabled, isChecked));

        String title2 = getString(R.string.c5);
        boolean selected2 = flags.isFlag32768();
        items.add(new SettingItem(2, title2, selected2));

        String title8 = getString(R.string.gp);
        boolean selected8 = flags.isFlag524288();
        items.add(new SettingItem(8, title8, selected8));

        String title3 = getString(R.string.hx);
        boolean selected3 = flags.isFlag3();
        items.add(new SettingItem(3, title3, selected3));

        String title4 = getString(R.string.kp);
        boolean selected4 = flags.isFlag512();
        items.add(new SettingItem(4, title4, selected4));

        // Row 5 is always added and only row 9 depends on the API level, so the list has nine rows
        // below API 26 and ten from API 26 on.
        int sdk = Build.VERSION.SDK_INT;
        {
            String title = getString(R.string.r4);
            boolean selected5 = flags.isFlag5();
            items.add(new SettingItem(5, title, selected5));
        }

        if(sdk >= 26) {
            String title = getString(R.string.p1);
            String info9 = getString(R.string.p2);
            boolean selected9 = flags.isFlag9();
            items.add(new SettingItem(9, title, info9, selected9));
        }

        {
            String title = getString(R.string.p9);
            String info = getString(R.string.pa);
            items.add(new SettingItem(10, -1, title, info));
        }

        adapter = new SettingsAdapter(items);
        adapter.listener = this;

        // With the item animator removed, the single-row refresh after each tap is not animated.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void configureTopBar(TopNaviBarLayout topbar) {
        ToolbarHelper.setupToolbarRes(topbar, R.string.m1);
    }

    /**
     * Each toggle writes item.toggle()'s result into its flag bit. Cases 2, 3, 4, 5, 6, 8 and 9
     * call saveFlags right away.
     */
    @Override
    public void onItemClick2(View view, SettingItem item, int position) {
        switch (item.itemId) {
            case 0:
                // JavaScript has its own setter rather than a flag bit, so no saveFlags call
                // follows.
                settings.setJavaScriptEnabled(item.toggle());
                break;
            // Row-to-bit mapping: 2 uses 32768, 3 uses 8, 4 uses 512, 5 uses 4096, 6 uses 256, 8
            // uses 524288 and 9 uses 2097152.
            case 2:
                flags.setFlag(32768, item.toggle());
                settings.saveFlags(flags);
                break;
            case 3:
                flags.setFlag(8, item.toggle());
                settings.saveFlags(flags);
                break;
            case 4:
                flags.setFlag(512, item.toggle());
                settings.saveFlags(flags);
                break;
            case 5:
                flags.setFlag(4096, item.toggle());
                settings.saveFlags(flags);
                // Rows 5 and 6, like the choice dialog, also raise bit 128 in the shared
                // DefaultFlags instance after saving.
                DefaultFlags.getInstance().setFlag(128, true);
                // The explanation dialog appears only when the tap turned the row on; turning it
                // off shows nothing.
                if(item.isChecked()) {
                    Context context = requireContext();
                    String title = context.getString(R.string.r4);
                    String message = context.getString(R.string.r5);
                    AppUtils.showPlainConfirmDialog(context, title, message, null);
                }
                break;
            case 7: {
                DialogBuilder dialogBuilder = DialogBuilder.create(requireContext());
                dialogBuilder.setTitle(R.string.bl);
                // The listener passes the clicked index i together with the row and its position,
                // so onChoiceSelected can relabel that same row.
                AdapterView.OnItemClickListener listener = (adapterView, view1, i, l)
                        -> onChoiceSelected(item, position, i);
                // The current flag state preselects the matching entry of array b.
                dialogBuilder.setSingleChoiceItems(R.array.b, flags.getFlagState(), listener);
                dialogBuilder.show();
                break;
            }
            case 8:
                flags.setFlag(524288, item.toggle());
                settings.saveFlags(flags);
                break;
            case 9:
                flags.setFlag(2097152, item.toggle());
                settings.saveFlags(flags);
                break;
            case 10: {
                // A non-zero mask means at least one bit is set on the sub-page, so the page opens
                // directly. With mask 0 a dialog is shown first, and its OK button runs
                // ResetClickListener.
                int mask = settings.getSelectedMask();
                if(mask != 0) {
                    openSubPage();
                } else {
                    DialogBuilder dialogBuilder = DialogBuilder.create(requireContext());
                    dialogBuilder.setTitle(R.string.p9);
                    dialogBuilder.setMessage(R.string.iq);
                    dialogBuilder.setCheckBox(R.string.p_, false);
                    dialogBuilder.params.cancelOnTouch = true;
                    dialogBuilder.setPositiveButton(android.R.string.ok, new ResetClickListener(this));
                    dialogBuilder.setNegativeButtonListener(android.R.string.cancel, null);
                    dialogBuilder.show();
                }
                break;
            }
            case 6:
                flags.setFlag(256, item.toggle());
                settings.saveFlags(flags);
                DefaultFlags.getInstance().setFlag(128, true);
                break;
        }
        // Every case refreshes only the tapped row. This includes rows 7 and 10, whose real change
        // happens later in a dialog.
        adapter.notifyItemRangeChanged(position, 1);
    }

    public void openSubPage() {
        // Replaces the content of fragment_container with a new ToggleListFragment, tagged with
        // its simple class name.
        AppUtils.replaceFragment(this, R.id.fragment_container, ToggleListFragment.class, null, ToggleListFragment.class.getSimpleName());
    }

    public void onChoiceSelected(SettingItem item, int position, int result) {
        // Stores and saves the picked index, then reads it back for the label, so the row shows
        // what getFlagState now returns.
        flags.setFlagState(result);
        settings.saveFlags(flags);
        DefaultFlags.getInstance().setFlag(128, true);

        String info = AppUtils.getStringArrayItem(requireContext(), R.array.b, flags.getFlagState());
        item.description = info;
        adapter.notifyItemRangeChanged(position, 1);
    }
}
