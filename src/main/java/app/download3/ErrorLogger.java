/*
 * Rx error consumer that logs each Throwable it receives at error level through Timber.
 */
package app.download3;

import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class ErrorLogger implements Consumer {

    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void accept(Object o) {
        Throwable throwable = (Throwable) o;
        Timber.e(throwable);
    }

}
