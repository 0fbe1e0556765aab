/*
 * Receives an item count, sets flag 8 in the shared DefaultFlags, reloads the current folder when
 * the count is positive, then publishes the count through countSignal.
 */
package app.bookmarks.ui;

import app.settings.store.DefaultFlags;

import io.reactivex.rxjava3.functions.Consumer;

public class CountConsumer implements Consumer {
    public final ItemListViewModel viewModel;

    public CountConsumer(final ItemListViewModel viewModel){
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(final Object value) {
        final ItemListViewModel viewModel = this.viewModel;
        // The emitted value must be an Integer, because unboxing a null fails here.
        final int count = (int) value;

        final DefaultFlags settings = DefaultFlags.getInstance();
        settings.setFlag(8, true);
        if(count > 0) {
            viewModel.loadByQuery(viewModel.query);
        }

        viewModel.countSignal.setValue(count);
    }
}
