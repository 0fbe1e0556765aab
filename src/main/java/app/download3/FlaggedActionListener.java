/*
 * Dialog callback that passes the captured force flag, task and list position, with the dialog's
 * result, to DownloadListFragment.applyDialogOptions, so the fragment acts on the row the dialog
 * was opened for.
 */
package app.download3;

import android.view.View;

import app.dialog.DialogBuilder;
import download.store.model.DownloadTask;

class FlaggedActionListener implements DialogBuilder.ResultCallback {

  private final int position;
  private final boolean forceRefresh;
  private final DownloadListFragment presenter;
  private final DownloadTask item;

  FlaggedActionListener(
          DownloadListFragment p, boolean force, DownloadTask task, int pos) {

    presenter = p;
    forceRefresh = force;
    item = task;
    position = pos;
  }

  @Override
  public final void onResult(View v, DialogBuilder.Result r) {
    presenter.applyDialogOptions(forceRefresh, item, position, r);
  }
}
