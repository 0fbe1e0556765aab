/*
 * Rx consumer that resets the held ItemListViewModel on each emission, ignoring the value;
 * deleteEntry subscribes it after a deleteSince call.
 */
package app.bookmarks.ui;

import io.reactivex.rxjava3.functions.Consumer;

public class ClearCallback implements Consumer {

    public final ItemListViewModel viewModel;
    public ClearCallback(ItemListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object changes) {
        viewModel.reset();
    }
}
