/*
 * Saves the edited bookmark in the background and returns its id. A null folder name is saved as
 * empty. With no loaded bookmark, or id -1, a new item is inserted; otherwise the existing id is
 * updated.
 */
package app.folder.model;

import java.util.concurrent.Callable;

import app.config.HistoryItem;

public class BookmarkIdCallable implements Callable {

    public final BookmarkViewModel viewModel;

    public final String title;

    public final String url;

    public BookmarkIdCallable(final BookmarkViewModel viewModel, final String title, final String url) {
        this.viewModel = viewModel;
        this.title = title;
        this.url = url;
    }

    @Override
    public final Object call() {
        String folderName = this.viewModel.folderName.getValue() == null ? "" : this.viewModel.folderName.getValue();
        int result = -1;
        int id = this.viewModel.bookmark.getValue() == null ? -1 : this.viewModel.bookmark.getValue().id;
        if (id == -1) {
            // The repository's return value becomes the result, and a non-positive value counts as
            // failure.
            result = this.viewModel.repository.insert(HistoryItem.create(this.title, this.url, folderName));
        } else if (this.viewModel.repository.update(id, this.title, this.url, folderName)) {
            result = id;
        }
        // Returns null when the update fails or when the insert gives a non-positive id.
        return result > 0 ? Integer.valueOf(result) : null;
    }
}
