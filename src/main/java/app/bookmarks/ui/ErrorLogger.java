package app.bookmarks.ui;

import f.a.a.e.c_2;

/**
 * Shared, stateless callback. The value must be a Throwable, or the cast throws.
 */
final class ErrorLogger implements c_2 {

  static final ErrorLogger INSTANCE = new ErrorLogger();

  @Override
  public final void a(Object value) {
    q.a.a.d.d((Throwable) value);
  }
}
