package app.bookmarks.ui;

import android.view.View;
import android.widget.AdapterView;

import app.config.OfflinePage;

/**
 * Binds one offline page and its list position to a menu click.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {

  private final int position;
  private final OfflinePagesFragment fragment;
  private final OfflinePage item;

  ListItemClickListener(OfflinePagesFragment f, OfflinePage e, int pos) {
    fragment = f;
    item = e;
    position = pos;
  }

  /* Called when a view has been clicked.
  AdapterView - The AdapterView where the click happened.
  View - The view within the AdapterView that was clicked (this will be a view provided by the adapter)
  position - The position of the view in the adapter.
  id - The row id of the item that was clicked. */
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int i, long id) {
    // Uses the position captured at construction; the clicked row index i is ignored.
    fragment.onItemMenuAction(item, position, id);
  }
}
