/*
 * A Runnable that re-enters Looper.loop() forever, so a throwable that escapes the loop is
 * reported and the loop starts again.
 */
package app.crash;

import android.os.Handler;
import android.os.Looper;

import pridelin.blink.BrowserApplication;

import app.browser.ApplicationHolder;
import app.browser.CrashReporter;

public class CrashLooper implements Runnable {

    // Keeps the looper running after an uncaught exception and reports it on the main thread
    @Override
    public void run() {
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                if (CrashReporterHolder.reporter != null) {
                    CrashReporterHolder.CrashReporter reporter = CrashReporterHolder.reporter;
                    // The report always names the main looper's thread, whichever thread ran the
                    // loop that threw.
                    Thread thread = Looper.getMainLooper().getThread();
                    BrowserApplication application = ((ApplicationHolder) reporter).application;
                    new Handler(Looper.getMainLooper()).post(new CrashReporter(application, thread, e));
                }
            }
        }
    }
}
