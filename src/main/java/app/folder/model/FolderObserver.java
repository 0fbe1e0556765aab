/*
 * Hands a new folder list to the search fragment's history adapter and redraws it. The view
 * model's current folder is selected again only after the new list is in place.
 */
package app.folder.model;

import java.util.List;
import androidx.lifecycle.Observer;

public class FolderObserver implements Observer {

    public final SearchFragment fragment;

    public FolderObserver(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object folders) {
        SearchFragment.HistoryAdapter adapter = fragment.historyAdapter;
        adapter.items = (List<String>) folders;
        adapter.notifyDataSetChanged();
        fragment.historyAdapter.setSelectedItem(fragment.viewModel.folderName.getValue());
    }
}
