/*
 * Callable that calls repository.deleteSince with the stored value and returns the result;
 * deleteEntry runs it on the io scheduler.
 */
package app.bookmarks.ui;

import java.util.concurrent.Callable;

public class FetchByIdTask implements Callable {

    public final ItemListViewModel viewModel;
    public final long id;

    public FetchByIdTask(ItemListViewModel viewModel, long id) {
        this.viewModel = viewModel;
        this.id = id;
    }

    @Override
    public final Object call() {
        return viewModel.repository.deleteSince(this.id);
    }

}
