/*
 * Shared Rx error callback that logs any throwable through Timber.e; the dialog's save and the
 * picker's folder load both use it.
 */
package app.bookmarks.dialog;

import io.reactivex.rxjava3.functions.Consumer;

import timber.log.Timber;

public final class ErrorLogger implements Consumer {

    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void accept(Object obj) {
        Throwable throwable = (Throwable) obj;
        Timber.e(throwable);
    }
}
