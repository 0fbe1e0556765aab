/*
 * A stateless consumer shared through INSTANCE that logs any Throwable from the image-loading
 * chain with Timber.
 */
package app.design.editor;

import io.reactivex.rxjava3.functions.Consumer;

import timber.log.Timber;

public final class ErrorHandler implements Consumer {

    public static final ErrorHandler INSTANCE = new ErrorHandler();

    @Override
    public final void accept(Object o) {
        Throwable e = (Throwable) o;
        Timber.e(e);
    }
}
