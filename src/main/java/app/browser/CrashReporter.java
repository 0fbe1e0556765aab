/*
 * Handles a throwable on whichever thread runs it. It logs the throwable, shows a short toast
 * naming the thread and message, and prints stack traces. When crash reporting is enabled in
 * ConfigManager, it also sends the error to FlurryAgent. Anything thrown inside run, including the
 * final rethrow, lands in the catch, so run always returns normally.
 */
package app.browser;

import android.widget.Toast;

import app.log.Logger;
import com.flurry.android.FlurryAgent;
import app.ui.config.ConfigManager;
import pridelin.blink.BrowserApplication;

public class CrashReporter implements Runnable {
    public final Thread thread;
    public final Throwable throwable;
    public final BrowserApplication application;

    public CrashReporter(BrowserApplication application, Thread thread, Throwable throwable) {
        this.application = application;
        this.thread = thread;
        this.throwable = throwable;
    }

    @Override
    public final void run() {
        try {
            Logger.log(throwable);
            Toast.makeText(application, "Exception Happend\n" + thread + "\n" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            ConfigManager config = ConfigManager.getInstance();
            String message = throwable.getMessage();
            throwable.printStackTrace();
            // This prints the stack of the thread executing run, not the stack of the reported
            // throwable.
            new Exception().printStackTrace();
            // The error reaches FlurryAgent only when the config flag is set, using the message
            // captured before the traces were printed.
            if (config.crashReportEnabled) {
                FlurryAgent.onError("UncaughtException", message, throwable, null);
            }
            throwable.printStackTrace();
            throw throwable;
        } catch (Throwable ignored) {
            // the rethrown error is swallowed here
            return;
        }
    }
}
