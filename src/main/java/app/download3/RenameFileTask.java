/*
 * Background task that renames a downloaded file to newName and returns the Uri of the result, or
 * null if the content could not be moved. A file Uri is renamed in place inside its parent
 * directory. In every other case a target Uri is built under task.path from the name and MIME
 * type, and BrowserUtils.renameUri moves the content there.
 */
package app.download3;

import android.net.Uri;

import java.io.File;
import java.util.concurrent.Callable;

import app.util2.BrowserUtils;
import download.store.model.DownloadTask;
import timber.log.Timber;

class RenameFileTask implements Callable {

  private final String newName;
  private final String mimeType;
  private final DownloadListFragment presenter;
  private final DownloadTask item;

  RenameFileTask(DownloadListFragment p, DownloadTask task, String name, String type) {
    presenter = p;
    item = task;
    newName = name;
    mimeType = type;
  }

  @Override
  public final Object call() {
    DownloadListFragment p = presenter;
    DownloadTask task = item;
    String newName = this.newName;
    String mimeType = this.mimeType;

    boolean renamed = false;
    p.requireContext();
    Uri uri = task.fileUri;
    if (uri != null
            && uri.getPath() != null
            && !uri.getPath().isEmpty()
            && newName != null
            && !newName.isEmpty()) {

      // Only file Uris are renamed with File.renameTo; for any other scheme renamed stays false,
      // so the fallback below runs.
      if (BrowserUtils.isFileUri(uri)) {
        File source = new File(uri.getPath());
        renamed = source.renameTo(new File(source.getParentFile(), newName));
      }
      else {
        try {
          throw new UnsupportedOperationException();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    else {
      Timber.w("Can not rename null file or rename to null", new Object[0]);
    }

    Uri result;
    if (renamed) {
      result = Uri.fromFile(new File(new File(uri.getPath()).getParentFile(), newName));
    }
    else {
      // Also reached when the Uri or newName is null or empty. It builds a target in task.path
      // from newName and mimeType, then moves the file there.
      Uri target = BrowserUtils.createDownloadUri(p.requireContext(), task.path, newName, mimeType);
      result = BrowserUtils.renameUri(p.requireContext(), task.fileUri, target) ? target : null;
    }
    return result;
  }
}
