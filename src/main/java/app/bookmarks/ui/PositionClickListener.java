/*
 * Item-click listener that passes the clicked position to the host's onExportOption and ignores
 * the view and row id.
 */
package app.bookmarks.ui;

import android.view.View;
import android.widget.AdapterView;

public class PositionClickListener implements AdapterView.OnItemClickListener {
    public final BookmarksFragment host;

    public PositionClickListener(final BookmarksFragment host) {
        this.host = host;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        this.host.onExportOption(position);
    }
}
