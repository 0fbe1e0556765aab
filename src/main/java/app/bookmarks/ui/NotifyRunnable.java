/*
 * Runnable that asks the repository to move an entry from one index to another within the view
 * model's current query, on whatever thread runs it.
 */
package app.bookmarks.ui;

public class NotifyRunnable implements Runnable {
    public final ItemListViewModel viewModel;
    public final int from, to;
    public NotifyRunnable(ItemListViewModel viewModel, int from, int to) {
        this.viewModel = viewModel;
        this.from = from;
        this.to = to;
    }

    @Override
    public final void run() {
        viewModel.repository.reorder(
                viewModel.query,
                from, to
        );
    }
}
