/*
 * Snackbar action callback that opens the host fragment's sort menu when the snackbar's action is
 * tapped.
 */
package app.bookmarks.ui;

import app.ui.snackbar.Snackbar;

public class ActionListener implements Snackbar.ActionCallback {
    public final BookmarksFragment host;

    public ActionListener(BookmarksFragment host){
        this.host = host;
    }

    @Override
    public final void onAction() {
        this.host.showSortMenu();
    }
}
