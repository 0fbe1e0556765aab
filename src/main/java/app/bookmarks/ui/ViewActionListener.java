package app.bookmarks.ui;

import android.view.View;

public class ViewActionListener implements l.c.e.e.f_2.b_2 {
    public final BookmarksFragment host;

    public ViewActionListener(BookmarksFragment host){
        this.host = host;
    }

    /**
     * Any action here deletes the current selection, and the result argument is ignored.
     */
    @Override
    public final void a(final View view, final l.c.e.e.f_2.j_2 result) {
        this.host.deleteSelected();
    }
}
