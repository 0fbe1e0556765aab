package app.folder.model;

import app.config.HistoryItem;

public class BookmarkConsumer implements f.a.a.e.c_2 {
    public final BookmarkViewModel viewModel;

    public BookmarkConsumer(final BookmarkViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Publishes the bookmark, then its folder. FolderListCallable later reads that folder value.
     */
    @Override
    public final void a(final Object item) {
        viewModel.bookmark.k((HistoryItem) item);
        viewModel.folderName.k(((HistoryItem)item).folder);
    }
}
