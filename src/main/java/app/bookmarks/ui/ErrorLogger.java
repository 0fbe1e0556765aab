/*
 * Shared consumer that logs each received Throwable at error level through Timber; any other value
 * fails the cast.
 */
package app.bookmarks.ui;

import io.reactivex.rxjava3.functions.Consumer;

import timber.log.Timber;

final class ErrorLogger implements Consumer {

  static final ErrorLogger INSTANCE = new ErrorLogger();

  @Override
  public final void accept(Object value) {
    Timber.e((Throwable) value);
  }
}
