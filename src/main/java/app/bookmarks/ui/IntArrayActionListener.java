/*
 * Dialog callback that, on any result, passes the id array captured at construction to
 * OfflinePagesFragment.deleteItems.
 */
package app.bookmarks.ui;

import android.view.View;

import app.dialog.DialogBuilder;

class IntArrayActionListener implements DialogBuilder.ResultCallback {

  private final int[] ids;
  private final OfflinePagesFragment fragment;

  IntArrayActionListener(OfflinePagesFragment f, int[] e) {
    fragment = f;
    ids = e;
  }

  @Override
  public final void onResult(View v, DialogBuilder.Result r) {
    fragment.deleteItems(ids);
  }
}
