/*
 * Handles a tap in a choice list for one settings row: it saves the tapped index as the user
 * agent, rewrites the row's description and asks the presenter to redraw that row.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import pridelin.blink.R;
import settings.list.SettingItem;

import app.util.AppUtils;

public class ItemChoiceListener implements AdapterView.OnItemClickListener {

    public final GeneralSettingsPresenter host;
    public final SettingItem item;
    public final int position;

    public ItemChoiceListener(GeneralSettingsPresenter host, SettingItem item, int position) {
        super();
        this.host = host;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        final GeneralSettingsPresenter host = this.host;
        final SettingItem item = this.item;
        // index is the row's adapter position captured at construction, while the parameter
        // position is the tapped list entry.
        final int index = this.position;

        // Unlike the tab limit, the index is stored as is, with no offset.
        host.getSettings().setUserAgent(position);
        item.description = AppUtils.getStringArrayItem(host.getContext(), R.array.n, position);
        host.notifyItemChanged(index);
    }

}
