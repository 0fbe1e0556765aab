/*
 * Uncaught-exception handler. When a reporter is registered, it posts a CrashReporter with the
 * failing thread and throwable to the main looper. When none is registered, it does nothing.
 */
package app.crash;

import android.os.Handler;
import android.os.Looper;

import pridelin.blink.BrowserApplication;

import app.browser.ApplicationHolder;
import app.browser.CrashReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        CrashReporterHolder.CrashReporter reporter = CrashReporterHolder.reporter;
        if (reporter != null) {
            BrowserApplication application = ((ApplicationHolder) reporter).application;
            new Handler(Looper.getMainLooper()).post(new CrashReporter(application, t, e));
        }
    }
}
