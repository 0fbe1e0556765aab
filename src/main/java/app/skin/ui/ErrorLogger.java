/*
 * RxJava error callback that casts each received object to a Throwable and logs it as a Timber
 * warning, shared through INSTANCE.
 */
package app.skin.ui;

import io.reactivex.rxjava3.functions.Consumer;

import timber.log.Timber;

public final class ErrorLogger implements Consumer {
    public static final ErrorLogger INSTANCE = new ErrorLogger();
    
    @Override
    public final void accept(final Object o) {
        final Throwable t = (Throwable)o;
        Timber.w(t);
    }
}
