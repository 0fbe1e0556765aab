/*
 * Runnable that passes its stored int to the view model repository's deleteAt; handleItemAction
 * runs it through BrowserUtils.runInBackground.
 */
package app.bookmarks.ui;

public class DeleteRunnable implements Runnable {
    public final ItemListViewModel viewModel;
    public final int position;
    public DeleteRunnable(ItemListViewModel viewModel, int position) {
        this.viewModel = viewModel;
        this.position = position;
    }

    @Override
    public final void run() {
        viewModel.repository.deleteAt(position);
    }
}
