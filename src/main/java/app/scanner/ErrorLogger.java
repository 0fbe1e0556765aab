/*
 * A shared, stateless RxJava error consumer that logs the received value through Timber at error
 * level, casting it to Throwable.
 */
package app.scanner;

import io.reactivex.rxjava3.functions.Consumer;

import timber.log.Timber;

public final class ErrorLogger implements Consumer {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void accept(Object e) {
        Timber.e((Throwable) e);
    }
}
