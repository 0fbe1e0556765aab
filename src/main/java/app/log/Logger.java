package app.log;

import timber.log.Timber;

/** The app's log calls, passed to Timber (and so to the planted trees, such as the file log). */
public final class Logger {
    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(Throwable t) {
        Timber.e(t);
    }

    public static void logException(Throwable t) {
        Timber.w(t);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(Throwable t) {
        Timber.i(t);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }
}
