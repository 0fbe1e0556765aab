package app.log;

import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class ErrorLogger implements Consumer {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void accept(Object o) {
        // Non-Throwable input fails this cast. The throwable only goes to Timber.e, with no
        // report.
        Throwable value = (Throwable) o;
        Timber.e(value);
    }
}
