/*
 * Shared Rx error consumer that logs any Throwable through Timber at error level.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class ErrorLogger
    implements Consumer
{
  public static final ErrorLogger INSTANCE = new ErrorLogger();

  @Override
  public final void accept(Object o) {
    Throwable e = (Throwable) o;
    Timber.e(e);
  }
}
