/*
 * RxJava error handler that logs each received Throwable at debug level through Timber, shared as
 * one stateless instance.
 */
package app.settings;

import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class ErrorLogConsumer implements Consumer<Throwable> {
    public static final ErrorLogConsumer INSTANCE = new ErrorLogConsumer();

    @Override
    public final void accept(final Throwable error) {
        Timber.d(error);
    }
}
