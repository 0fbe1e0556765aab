/*
 * Publishes a loaded bookmark to the view model. The item goes into bookmark and its folder into
 * folderName. LiveData.setValue means this must run on the main thread.
 */
package app.folder.model;

import app.config.HistoryItem;
import io.reactivex.rxjava3.functions.Consumer;

public class BookmarkConsumer implements Consumer {
    public final BookmarkViewModel viewModel;

    public BookmarkConsumer(final BookmarkViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(final Object item) {
        viewModel.bookmark.setValue((HistoryItem) item);
        viewModel.folderName.setValue(((HistoryItem)item).folder);
    }
}
