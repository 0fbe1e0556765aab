/*
 * Ignores the emitted value and reloads the view model's current folder; FolderResultListener runs
 * it on the main thread after a folder move.
 */
package app.bookmarks.ui;

import io.reactivex.rxjava3.functions.Consumer;

public class ReloadConsumer implements Consumer {
    public final ItemListViewModel viewModel;

    public ReloadConsumer(final ItemListViewModel viewModel){
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(final Object items) {
        final ItemListViewModel viewModel = this.viewModel;

        viewModel.reload();
    }
}
