package app.bookmarks.ui;

import java.util.List;

import f.a.a.e.c_2;

class ListUpdateCallback implements c_2 {

  private final RemovableItemViewModel model;

  ListUpdateCallback(RemovableItemViewModel m) {
    model = m;
  }

  @Override
  public final void a(Object list) {
    // Sets pending before publishing; ResolveTask passes pending to the next load.
    model.pending = true;
    model.items.k((List) list);
    model.busy.k(((List) list).isEmpty());
  }
}
