/*
 * Dialog result callback that deletes the host's selected items, whatever view or result the
 * dialog reports.
 */
package app.bookmarks.ui;

import android.view.View;

import app.dialog.DialogBuilder;

public class ViewActionListener implements DialogBuilder.ResultCallback {
    public final BookmarksFragment host;

    public ViewActionListener(BookmarksFragment host){
        this.host = host;
    }

    @Override
    public final void onResult(final View view, final DialogBuilder.Result result) {
        this.host.deleteSelected();
    }
}
