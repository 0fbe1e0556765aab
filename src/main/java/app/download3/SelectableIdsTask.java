/*
 * Background task that deletes each selected download through the fragment and collects the ids
 * whose deletion it reports as done.
 */
package app.download3;

import java.util.concurrent.Callable;

import app.dialog.DialogBuilder;
import app.util.AppUtils;
import download.store.model.DownloadTask;

class SelectableIdsTask implements Callable {

  private final DialogBuilder.Result request;
  private final DownloadListFragment presenter;

  SelectableIdsTask(DownloadListFragment p, DialogBuilder.Result r) {
    presenter = p;
    request = r;
  }

  @Override // java.util.concurrent.Callable
  public final Object call() {
    DownloadListFragment p = presenter;
    DialogBuilder.Result r = request;

    int[] selectedIds = p.selectionState.selectedArray(true);
    DownloadTask task;
    int[] filtered = new int[selectedIds.length];
    int index = 0;
    for (int id : selectedIds) {
      // The second argument is true when the task's status is not an informational code or the
      // dialog's box was checked; a task with an informational status is passed false unless the
      // box was checked.
      if (p.deleteTask(task = p.adapter.getItem(id),
              !AppUtils.isInformationalCode(task.status) || r.checked)) {
        filtered[index++] = id;
      }
    }
    return filtered;
  }
}
