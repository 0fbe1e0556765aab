/*
 * Listener for the history adapter's add action. It holds the search fragment it was created for.
 */
package app.folder.model;

public class FolderPickerListener implements SearchFragment.HistoryAdapter.AddListener {

    public final SearchFragment fragment;

    public FolderPickerListener(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
