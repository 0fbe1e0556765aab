package app.bookmarks.ui;

/**
 * Resets the view model once the fetch completes. The result itself is ignored.
 */
public class ClearCallback implements f.a.a.e.c_2 {

    public final ItemListViewModel viewModel;
    public ClearCallback(ItemListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void a(Object changes) {
        viewModel.reset();
    }
}
