/*
 * Handles a tap in a choice list opened for one settings row: it saves the tab limit, rewrites
 * that row's description and asks the presenter to redraw the row.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import pridelin.blink.R;
import settings.list.SettingItem;

import app.util.AppUtils;

public class ArrayChoiceListener2 implements AdapterView.OnItemClickListener {

    public final GeneralSettingsPresenter host;
    public final SettingItem item;
    public final int position;

    public ArrayChoiceListener2(GeneralSettingsPresenter host, SettingItem item, int position) {
        super();
        this.host = host;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        final GeneralSettingsPresenter host = this.host;
        final SettingItem item = this.item;
        final int index = this.position;
        // The limit is stored 1-based: tapping list index 2 saves 3, and DisplaySettingsFragment
        // reads it back as getTabLimit() - 1 = 2.
        host.getSettings().setTabLimit(position + 1);
        item.description = AppUtils.getStringArrayItem(host.getContext(), R.array.k, position);
        host.notifyItemChanged(index);
    }

}
