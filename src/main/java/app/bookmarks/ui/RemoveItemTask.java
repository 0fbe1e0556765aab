/*
 * Runnable that removes the item at a fixed position from the view model's filteredItems and from
 * the host's adapter; the adapter needs its own call because the view model notifies no observers.
 */
package app.bookmarks.ui;

public class RemoveItemTask implements Runnable {
    public final BookmarksFragment host;
    public final int position;

    public RemoveItemTask(final BookmarksFragment host, final int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public final void run() {
        final BookmarksFragment host = this.host;
        final int position = this.position;

        host.viewModel.removeItem(position);
        host.adapter.removeItem(position);
    }
}
