/*
 * Dialog callback that binds one download task, so that the dialog's result reaches
 * DownloadListFragment.renameTask together with that task.
 */
package app.download3;

import android.view.View;

import app.dialog.DialogBuilder;
import download.store.model.DownloadTask;

class ArgActionListener implements DialogBuilder.ResultCallback {

  private final DownloadListFragment presenter;
  private final DownloadTask item;

  ArgActionListener(DownloadListFragment p, DownloadTask task) {
    presenter = p;
    item = task;
  }

  @Override
  public final void onResult(View v, DialogBuilder.Result r) {
    presenter.renameTask(item, r);
  }
}
