/*
 * An RxJava error consumer, shared through INSTANCE, that logs each received Throwable as a Timber
 * warning; any other object fails the cast.
 */
package app.tabs2;

import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class LogErrorAction implements Consumer {

    public static final LogErrorAction INSTANCE = new LogErrorAction();

    @Override
    public final void accept(Object o) {
        final Throwable throwable = (Throwable) o;
        Timber.w(throwable);
    }
}
