/*
 * AdapterView item click listener that reports the row position captured at construction and the
 * clicked entry's id to DownloadListFragment.handleItemMenu.
 */
package app.download3;

import android.view.View;
import android.widget.AdapterView;

class PositionItemClickListener implements AdapterView.OnItemClickListener {

  private final int position;
  private final DownloadListFragment presenter;

  PositionItemClickListener(DownloadListFragment p, int pos) {
    presenter = p;
    position = pos;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int i, long id) {
    presenter.handleItemMenu(position, id);
  }
}
