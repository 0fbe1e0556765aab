/*
 * Recycler item click listener that forwards only the clicked position to
 * OfflinePagesFragment.onItemClicked, ignoring the view.
 */
package app.bookmarks.ui;

import android.view.View;

import list.widget.BaseRecyclerAdapter;

class PositionActionListener implements BaseRecyclerAdapter.OnItemClickListener  {

  private final OfflinePagesFragment fragment;

  PositionActionListener(OfflinePagesFragment f) {
    fragment = f;
  }

  @Override
  public final void onItemClick(View subViewKey, int position) {
    fragment.onItemClicked(position);
  }
}
