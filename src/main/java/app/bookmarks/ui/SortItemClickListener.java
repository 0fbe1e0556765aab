/*
 * Click handler for the age-range dialog: it keeps the loaded pairs and the reversed dialog items,
 * and hands the clicked row's position to deleteEntry, which maps it back through that item's
 * index.
 */
package app.bookmarks.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public class SortItemClickListener implements AdapterView.OnItemClickListener  {

    public final HistoryFragment fragment;
    public final List items;
    public final ArrayList sortedItems;

    public SortItemClickListener(HistoryFragment fragment, List items, ArrayList sortedItems) {
        this.fragment = fragment;
        this.items = items;
        this.sortedItems = sortedItems;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.deleteEntry(items, sortedItems, position);
    }
}
