/*
 * Shared RxJava error consumer that logs each received value through Timber after casting it to
 * Throwable.
 */
package app.home;

import io.reactivex.rxjava3.functions.Consumer;

import timber.log.Timber;

public final class ErrorConsumer implements Consumer {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    @Override
    public final void accept(final Object e) {
        // 记录日志
        Timber.e((Throwable) e);
    }
}
