/*
 * Listener for the history adapter's item selection. It holds the search fragment it was created
 * for.
 */
package app.folder.model;

public class FolderPickerCallback implements SearchFragment.HistoryAdapter.ItemSelectedListener {

    public final SearchFragment fragment;

    public FolderPickerCallback(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
