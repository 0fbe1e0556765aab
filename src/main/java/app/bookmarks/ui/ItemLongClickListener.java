/*
 * Builds the long-press menu for an offline page. It does nothing while selection mode is active;
 * otherwise it lists two actions that depend on the page type and two shared ones, each with an id
 * that ListItemClickListener receives together with the entry and its position.
 */
package app.bookmarks.ui;

import android.view.View;

import app.config.OfflinePage;
import app.dialog.DialogBuilder;
import list.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

import pridelin.blink.R;

public class ItemLongClickListener implements BaseRecyclerAdapter.OnItemLongClickListener {

    public final OfflinePagesFragment fragment;
    public ItemLongClickListener(OfflinePagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(View view, int position) {
        // Returning false leaves the long press unconsumed while selection mode is on.
        if (fragment.selection.active) {
            return false;
        }

        OfflinePage entry = fragment.adapter.getItem(position);
        ArrayList<DialogBuilder.ListItem> items = new ArrayList<>();

        // PDFs get ids 1 and 2, other pages 5 and 6; ids 3 and 4 are added for both.
        if (entry.isPdf()) {
            items.add(new DialogBuilder.ListItem(1, fragment.getString(R.string.af)));
            items.add(new DialogBuilder.ListItem(2, fragment.getString(R.string.jt)));

        } else {
            items.add(new DialogBuilder.ListItem(5, fragment.getString(R.string.a_)));
            items.add(new DialogBuilder.ListItem(6, fragment.getString(R.string.aa)));
        }

        items.add(new DialogBuilder.ListItem(3, fragment.getString(R.string.fv)));
        items.add(new DialogBuilder.ListItem(4, fragment.getString(R.string.s)));

        DialogBuilder dialogBuilder = DialogBuilder.create(fragment.requireContext());
        ListItemClickListener dialogListener = new ListItemClickListener(fragment, entry, position);

        dialogBuilder.setAdapter(items, dialogListener);
        dialogBuilder.showAnchored(view);

        return true;
    }
}
