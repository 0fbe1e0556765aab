/*
 * Dialog callback that retries the captured download task through DownloadListFragment on any
 * result, ignoring the result itself.
 */
package app.download3;

import android.view.View;

import app.dialog.DialogBuilder;
import download.store.model.DownloadTask;

class BoundActionListener implements DialogBuilder.ResultCallback {

  private final DownloadListFragment presenter;
  private final DownloadTask item;

  BoundActionListener(DownloadListFragment p, DownloadTask task) {
    presenter = p;
    item = task;
  }

  @Override
  public final void onResult(View v, DialogBuilder.Result r) {
    presenter.retryTask(item);
  }
}
