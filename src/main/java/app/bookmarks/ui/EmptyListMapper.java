package app.bookmarks.ui;

import java.util.List;

/**
 * Shared, stateless mapper from a List to whether it is empty. A non-List value fails the cast.
 */
final class EmptyListMapper implements c.c.a.c.a {

  static final EmptyListMapper INSTANCE = new EmptyListMapper();

  @Override // c.c.a.c.a
  public final Object apply(Object value) {
    return ((List) value).isEmpty();
  }
}
