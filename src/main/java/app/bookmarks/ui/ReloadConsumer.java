package app.bookmarks.ui;

public class ReloadConsumer implements f.a.a.e.c_2 {
    public final ItemListViewModel viewModel;

    public ReloadConsumer(final ItemListViewModel viewModel){
        this.viewModel = viewModel;
    }

    /**
     * The received items are ignored, and the current folder is reloaded from the repository.
     */
    @Override
    public final void a(final Object items) {
        final ItemListViewModel viewModel = this.viewModel;

        viewModel.reload();
    }
}
