/*
 * Item-click listener that passes the captured bookmark and list position, plus the index of the
 * clicked option, to the host's onBookmarkAction; it differs from EntryClickListener only in the
 * host method it calls.
 */
package app.bookmarks.ui;

import android.view.View;
import android.widget.AdapterView;

import app.config.HistoryItem;

public class EntryLongClickListener implements AdapterView.OnItemClickListener {
    public final BookmarksFragment host;
    public final HistoryItem item;
    public final int position;

    public EntryLongClickListener(final BookmarksFragment host, final HistoryItem item, final int position) {
        this.host = host;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int i, final long id) {
        this.host.onBookmarkAction(item, position, i);
    }
}
