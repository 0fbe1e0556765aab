/*
 * Dialog callback that, on any result, asks the OfflinePagesFragment to delete the item at the
 * position captured when the callback was built.
 */
package app.bookmarks.ui;

import android.view.View;

import app.dialog.DialogBuilder;

class IndexActionListener implements DialogBuilder.ResultCallback {

  private final int position;
  private final OfflinePagesFragment fragment;

  IndexActionListener(OfflinePagesFragment f, int pos) {
    fragment = f;
    position = pos;
  }

  @Override
  public final void onResult(View v, DialogBuilder.Result r) {
    fragment.deleteItem(position);
  }
}
