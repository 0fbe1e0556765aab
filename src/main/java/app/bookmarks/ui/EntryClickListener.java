/*
 * Item-click listener for a bookmark's menu that passes the clicked menu index to the host's
 * onBookmarkMenu, together with the bookmark and list position captured at construction.
 */
package app.bookmarks.ui;

import android.view.View;
import android.widget.AdapterView;

import app.config.HistoryItem;

public class EntryClickListener implements AdapterView.OnItemClickListener {
    public final BookmarksFragment host;
    public final HistoryItem item;
    public final int position;

    public EntryClickListener(final BookmarksFragment host, final HistoryItem item, final int position) {
        this.host = host;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int i, final long id) {
        this.host.onBookmarkMenu(item, position, i);
    }
}
