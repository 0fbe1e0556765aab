/*
 * Dialog callback that forwards the dialog's result to DownloadListFragment.refreshStorageScan.
 */
package app.download3;

import android.view.View;

import app.dialog.DialogBuilder;

class PresenterActionListener implements DialogBuilder.ResultCallback {

  private final DownloadListFragment presenter;

  PresenterActionListener(DownloadListFragment p) {
    presenter = p;
  }

  @Override
  public final void onResult(View v, DialogBuilder.Result r) {
    presenter.refreshStorageScan(r);
  }
}
