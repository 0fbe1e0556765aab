package app.folder.model;

import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class ErrorConsumer implements Consumer {

    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    /**
     * Hands the value to Timber.w; anything other than a Throwable fails the cast.
     */
    @Override
    public final void accept(final Object e) {
        Timber.w((Throwable) e);
    }
}
