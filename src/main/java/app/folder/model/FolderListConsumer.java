package app.folder.model;

import java.util.List;

public class FolderListConsumer implements f.a.a.e.c_2 {

    public final BookmarkViewModel viewModel;

    public FolderListConsumer(BookmarkViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Publishes the prepared, sorted folder list to the view model.
     */
    @Override
    public final void a(final Object folders) {
        this.viewModel.folders.k((List<String>) folders);
    }
}
