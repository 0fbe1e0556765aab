/*
 * Logs each error an Rx stream hands it through Timber, as one shared stateless subscriber.
 */
package app.folder;

import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class ErrorLogger implements Consumer {

    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void accept(Object error) {
        Throwable throwable = (Throwable) error;
        Timber.e(throwable);
    }

}
