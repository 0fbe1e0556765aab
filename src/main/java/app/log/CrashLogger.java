/*
 * Error consumer that logs a throwable through Timber, prints its stack trace and a second trace
 * of the current call site, and forwards it to the analytics error report under the label
 * UncaughtException only when ConfigManager enables crash reports.
 */
package app.log;

import com.flurry.android.FlurryAgent;

import app.ui.config.ConfigManager;
import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class CrashLogger implements Consumer {
    public static final CrashLogger INSTANCE = new CrashLogger();

    @Override
    public final void accept(Object o) {
        Throwable value = (Throwable) o;

        Timber.e(value);

        ConfigManager config = ConfigManager.getInstance();
        String message = value.getMessage();
        value.printStackTrace();
        new Exception().printStackTrace();
        if (config.crashReportEnabled) {
            FlurryAgent.onError("UncaughtException", message, value, null);
        }
    }
}
