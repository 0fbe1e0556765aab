package app.bookmarks.ui;

import app.settings.store.DefaultFlags;

public class CountConsumer implements f.a.a.e.c_2 {
    public final ItemListViewModel viewModel;

    public CountConsumer(final ItemListViewModel viewModel){
        this.viewModel = viewModel;
    }

    @Override
    public final void a(final Object value) {
        final ItemListViewModel viewModel = this.viewModel;
        final int count = (int) value;

        // Flag 8 is set on every call, including a zero count. The folder reloads only for a
        // positive count, and countSignal always fires.
        final DefaultFlags settings = DefaultFlags.getInstance();
        settings.setFlag(8, true);
        if(count > 0) {
            viewModel.loadByQuery(viewModel.query);
        }

        viewModel.countSignal.k(count);
    }
}
