/*
 * Consumer that sets the view model's pending flag, then publishes the list and sets busy to its
 * emptiness; LiveData.setValue requires the main thread.
 */
package app.bookmarks.ui;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

class ListUpdateCallback implements Consumer {

  private final RemovableItemViewModel model;

  ListUpdateCallback(RemovableItemViewModel m) {
    model = m;
  }

  @Override
  public final void accept(Object list) {
    model.pending = true;
    model.items.setValue((List) list);
    model.busy.setValue(((List) list).isEmpty());
  }
}
