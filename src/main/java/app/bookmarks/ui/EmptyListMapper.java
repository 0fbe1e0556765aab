/*
 * Stateless shared function mapping a list to whether it is empty; a null list throws.
 */
package app.bookmarks.ui;

import androidx.arch.core.util.Function;

import java.util.List;

final class EmptyListMapper implements Function<List, Boolean> {

  static final EmptyListMapper INSTANCE = new EmptyListMapper();

  @Override
  public final Boolean apply(List value) {
    return value.isEmpty();
  }
}
