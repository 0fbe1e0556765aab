/*
 * Runnable that reloads the host's current folder, passing the view model's query as read at the
 * time run executes.
 */
package app.bookmarks.ui;

public class ReloadTask implements Runnable {
    public final BookmarksFragment host;

    public ReloadTask(final BookmarksFragment host){
        super();
        this.host = host;
    }

    @Override
    public final void run() {
        final ItemListViewModel viewModel = this.host.viewModel;
        viewModel.loadByQuery(viewModel.query);
    }
}
