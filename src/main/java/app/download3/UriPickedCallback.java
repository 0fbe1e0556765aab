/*
 * Consumer that points a download task at a newly chosen Uri. The task's name becomes that Uri's
 * display name and its MIME type is replaced when one was captured. The task is then saved to the
 * store and its row refreshed.
 */
package app.download3;

import android.net.Uri;

import app.util2.BrowserUtils;
import download.store.model.DownloadTask;
import io.reactivex.rxjava3.functions.Consumer;

class UriPickedCallback implements Consumer {

  private final String mimeType;
  private final DownloadListFragment presenter;
  private final DownloadTask item;

  UriPickedCallback(DownloadListFragment p, DownloadTask task, String type) {
    presenter = p;
    item = task;
    mimeType = type;
  }

  @Override
  public final void accept(Object value) {
    DownloadListFragment p = presenter;
    DownloadTask task = item;
    String type = mimeType;
    Uri uri = (Uri) value;
    final DownloadTask entry = task;

    entry.name = BrowserUtils.getDisplayName(p.requireContext(), uri);
    // A null captured type keeps the task's existing MIME type.
    if (type != null) entry.mimeType = type;

    entry.setFileUri(uri);
    p.downloadManager.taskStore.update(entry);
    p.notifyItemChanged(entry, false);
  }
}
