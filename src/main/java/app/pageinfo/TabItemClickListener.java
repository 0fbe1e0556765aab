/*
 * Handles a pick in the long-press tab menu. It passes the row id to onTabAction as the action
 * number, along with the tab's URL and position captured when the menu opened.
 */
package app.pageinfo;

import android.view.View;
import android.widget.AdapterView;

public class TabItemClickListener implements AdapterView.OnItemClickListener {
    public final TabPanelFragment owner;
    public final String url;
    public final int position;

    public TabItemClickListener(TabPanelFragment owner, String url, int position) {
        this.owner = owner;
        this.url = url;
        this.position = position;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int index, long id) {
        this.owner.onTabAction(this.url, this.position, id);
    }
}
