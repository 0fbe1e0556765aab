/*
 * Consumer that removes each id in the received array from the fragment's item list, then leaves
 * selection mode.
 */
package app.download3;

import io.reactivex.rxjava3.functions.Consumer;

class SelectionClearCallback implements Consumer {

  private final DownloadListFragment presenter;

  SelectionClearCallback(DownloadListFragment p) {
    presenter = p;
  }

  @Override
  public final void accept(Object value) {
    for (int id : (int[]) value) {
      presenter.itemList.removeItem(id);
    }
    presenter.selectionState.setActive(false);
  }
}
