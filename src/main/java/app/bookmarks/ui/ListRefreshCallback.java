/*
 * Consumer that publishes a loaded list to the view model's items and sets busy to whether that
 * list is empty.
 */
package app.bookmarks.ui;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

class ListRefreshCallback implements Consumer {

  private final RemovableItemViewModel model;

  ListRefreshCallback(RemovableItemViewModel m) {
    model = m;
  }

  @Override
  public final void accept(Object list) {
    model.items.setValue((List) list);
    model.busy.setValue(((List) list).isEmpty());
  }
}
