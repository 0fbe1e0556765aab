/*
 * Dialog callback that hands the dialog's result to DownloadListFragment.addUrlDownload.
 */
package app.download3;

import android.view.View;

import app.dialog.DialogBuilder;

class ActionClickListener implements DialogBuilder.ResultCallback {

  private final DownloadListFragment presenter;

  ActionClickListener(DownloadListFragment p) {
    presenter = p;
  }

  @Override
  public final void onResult(View v, DialogBuilder.Result r) {
    presenter.addUrlDownload(r);
  }
}
