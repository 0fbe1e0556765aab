package app.folder.model;

public class BookmarkIdConsumer implements f.a.a.e.c_2 {

    public final BookmarkViewModel viewModel;

    public BookmarkIdConsumer(final BookmarkViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Publishes the id produced by BookmarkIdCallable to the view model.
     */
    @Override
    public final void a(final Object id) {
        this.viewModel.bookmarkId.k((Integer) id);
    }
}
