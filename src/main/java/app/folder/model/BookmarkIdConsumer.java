/*
 * Stores a saved bookmark id in the view model's bookmarkId LiveData with setValue, so its
 * observers receive it.
 */
package app.folder.model;

import io.reactivex.rxjava3.functions.Consumer;

public class BookmarkIdConsumer implements Consumer {

    public final BookmarkViewModel viewModel;

    public BookmarkIdConsumer(final BookmarkViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(final Object id) {
        this.viewModel.bookmarkId.setValue((Integer) id);
    }
}
