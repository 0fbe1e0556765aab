package app.download3;

import f.a.a.e.c_2;

/**
 * Removes every id in the given int array from the list, then leaves selection mode.
 */
class SelectionClearCallback implements c_2 {

  private final DownloadListFragment presenter;

  SelectionClearCallback(DownloadListFragment p) {
    presenter = p;
  }

  @Override
  public final void a(Object value) {
    for (int id : (int[]) value) {
      presenter.itemList.removeById(id);
    }
    presenter.selectionState.setSelecting(false);
  }
}
