package app.tabs2;

import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

/**
 * Stateless consumer that passes any Throwable to Timber.e; use INSTANCE rather than new copies.
 */
public final class ErrorLogger implements Consumer {
    @Override
    public final void accept(Object o) {
        Throwable e = (Throwable) o;
        Timber.e(e);
    }

    public static final ErrorLogger INSTANCE = new ErrorLogger();
}
