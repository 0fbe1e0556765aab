/*
 * Lists the layout choices, one row per string of R.array.m, and checks the row whose index equals
 * settings.getLayoutMode(). A tap stores that row's id as the choice, sets flag 128 in
 * DefaultFlags and moves the check mark to the tapped row.
 */
package app.browser.toolbar;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.nav.fragment.RecyclerFragment;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;
import app.util2.ToolbarHelper;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;

/**
 * The toolbar layout (buttons and gestures, row 3): one checked row per entry of R.array.m, the
 * same stored choice as the layout row of the general settings.
 */
public class ToolbarLayoutFragment extends RecyclerFragment implements SettingsAdapter.OnSettingClickListener {
    public final SettingsAccessor settings = PageHtml.getSettings();
    public SettingsAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        List<SettingItem> items = new ArrayList<>();
        String[] layouts = getResources().getStringArray(R.array.m);
        for (int i = 0; i < layouts.length; i++) {
            // The item id is the array index i, so a tap on the third row stores choice 2.
            items.add(new SettingItem(i, layouts[i], i == settings.getLayoutMode()));
        }
        adapter = new SettingsAdapter(items);
        adapter.listener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void configureTopBar(TopNaviBarLayout topBar) {
        ToolbarHelper.setupToolbarRes(topBar, R.string.i1);
    }

    @Override
    public void onSettingClick(View view, SettingItem item, int position) {
        settings.setSelectedChoice(item.itemId);
        DefaultFlags.getInstance().setFlag(128, true);
        // Rows are compared by identity, so only the tapped row stays toggled and all others are
        // cleared. notifyDataSetChanged then rebinds every row, since any of them may have
        // changed.
        for (SettingItem row : adapter.items) {
            row.setFlag(SettingItem.FLAG_TOGGLED, row == item);
        }
        adapter.notifyDataSetChanged();
    }
}
