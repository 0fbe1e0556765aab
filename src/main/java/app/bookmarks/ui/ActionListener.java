package app.bookmarks.ui;

public class ActionListener implements l.c.e.p.a.a_2 {
    public final BookmarksFragment host;

    public ActionListener(BookmarksFragment host){
        this.host = host;
    }

    /**
     * Takes no arguments and opens the host's sort menu.
     */
    @Override
    public final void a() {
        this.host.showSortMenu();
    }
}
