package app.bookmarks.ui;

import java.util.List;

import f.a.a.e.c_2;

class ListRefreshCallback implements c_2 {

  private final RemovableItemViewModel model;

  ListRefreshCallback(RemovableItemViewModel m) {
    model = m;
  }

  @Override
  public final void a(Object list) {
    // Publishes the list and whether it is empty. Unlike ListUpdateCallback, it leaves pending
    // unchanged.
    model.items.k((List) list);
    model.busy.k(((List) list).isEmpty());
  }
}
