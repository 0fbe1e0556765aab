/*
 * Builds the folder list for the bookmark screen as a Callable. It takes the store's folders, adds
 * an empty entry, adds the current folder if it is missing, and then sorts everything.
 */
package app.folder.model;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class FolderListCallable implements Callable {

    public final BookmarkViewModel viewModel;

    public FolderListCallable(BookmarkViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object call() {
        List<String> result = this.viewModel.repository.getFolders();
        // Inserts into the list returned by getFolders, so that list must be mutable.
        result.add(0, "");
        String folder = this.viewModel.folderName.getValue();
        if (folder != null && !folder.isEmpty() && !result.contains(folder)) result.add(folder);
        // Sorting runs after both additions, so the empty entry's final place depends on the
        // comparator and not on index 0.
        Collections.sort(result, CaseInsensitiveComparator.INSTANCE);
        return result;
    }
}
