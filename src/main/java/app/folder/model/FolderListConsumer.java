/*
 * Publishes the sorted folder list to the view model's folders LiveData. It uses setValue, so it
 * must run on the main thread.
 */
package app.folder.model;

import java.util.List;
import io.reactivex.rxjava3.functions.Consumer;

public class FolderListConsumer implements Consumer {

    public final BookmarkViewModel viewModel;

    public FolderListConsumer(BookmarkViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(final Object folders) {
        this.viewModel.folders.setValue((List<String>) folders);
    }
}
