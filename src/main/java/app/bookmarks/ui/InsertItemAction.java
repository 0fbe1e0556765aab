/*
 * Snackbar action that stores a captured HistoryItem again and, if the list on screen still shows
 * the same query or folder, puts the item back at its old index.
 */
package app.bookmarks.ui;

import java.util.List;

import app.bookmarks.list.BookmarkAdapter;
import app.config.HistoryItem;
import app.settings.store.DefaultFlags;
import app.ui.snackbar.Snackbar;

class InsertItemAction implements Snackbar.ActionCallback {

  private final int index;
  private final String query;
  private final HistoryItem item;

  private final HistoryItem childItem;
  private final BookmarksFragment fragment;

  InsertItemAction(
          BookmarksFragment fragment, HistoryItem item, String query, int index, HistoryItem childItem) {

    this.fragment = fragment;
    this.item = item;
    this.query = query;
    this.index = index;
    this.childItem = childItem;
  }

  @Override
  public final void onAction() {
    BookmarksFragment f = fragment;
    String previousQuery = this.query;
    int insertion = this.index;
    HistoryItem itemRef = this.childItem;
    String currentQuery;

    ItemListViewModel viewModel = f.viewModel;
    DefaultFlags.getInstance().setFlag(8, true);
    int result = viewModel.repository.insert(item);
    // A positive return is taken as the new row id; zero or less leaves the screen unchanged.
    if (result > 0) {
      item.id = result;
      // An empty captured query compares the view model's query with the item's folder, otherwise
      // the captured query is compared with the search box text; e.g. query "", view model query
      // "work" and folder "work" match, so the item is shown again.
      if (previousQuery.isEmpty()) {
        previousQuery = viewModel.query;
        currentQuery = item.folder;
      }
      else {
        currentQuery = f.queryInput.getText().toString();
      }
      if (previousQuery.equals(currentQuery)) {
        List<HistoryItem> entries = viewModel.filteredItems.getValue();
        // Each list is bounds-checked on its own, and an index equal to the size appends; the view
        // model list receives item while the adapter list receives childItem.
        if (entries != null && insertion >= 0 && insertion <= entries.size()) {
          entries.add(insertion, item);
        }
        BookmarkAdapter adapter = f.adapter;
        if (insertion >= 0 && insertion <= adapter.items.size()) {
          adapter.items.add(insertion, itemRef);
          adapter.notifyItemRangeInserted(insertion, 1);
        }
      }
    }
  }
}
