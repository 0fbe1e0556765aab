/*
 * Loads the bookmark being edited, as a background Callable. A positive id is looked up in the
 * view model's repository. If nothing is found, or the found item has an empty URL, a new item is
 * built from the given title and URL.
 */
package app.folder.model;

import java.util.concurrent.Callable;

import app.config.HistoryItem;

public class BookmarkCallable implements Callable {

    public final BookmarkViewModel viewModel;

    public final int id;

    public final String title;

    public final String url;


    public BookmarkCallable(final BookmarkViewModel viewModel, final int id, final String title, final String url) {
        this.viewModel = viewModel;
        this.id = id;
        this.title = title;
        this.url = url;
    }

    @Override
    public final Object call() {
        HistoryItem item = null;
        if (this.id > 0) {
            item = this.viewModel.repository.getById(this.id);
        }
        if (item == null || item.getUrl().isEmpty()) {
            // Records in the view model that no stored bookmark was used.
            this.viewModel.changed = true;
            item = new HistoryItem(this.title, this.url);
            // Id -1 is the value BookmarkIdCallable treats as new, so saving this item inserts it
            // rather than updating.
            item.id = -1;
        }
        return item;
    }
}
