/*
 * RxJava error consumer that casts each value to Throwable and logs it at debug level;
 * TranslateFragment.translate passes it as the error handler.
 */
package app.pageinfo;

import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class ThrowableLogger implements Consumer<Object> {
    public static final ThrowableLogger INSTANCE = new ThrowableLogger();

    @Override
    public final void accept(Object obj) {
        Timber.d((Throwable) obj);
    }
}
