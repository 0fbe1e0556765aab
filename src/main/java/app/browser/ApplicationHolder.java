/*
 * Wraps the browser application so it can be supplied as a CrashReporterHolder.CrashReporter.
 */
package app.browser;

import app.crash.CrashReporterHolder;
import pridelin.blink.BrowserApplication;

public class ApplicationHolder implements CrashReporterHolder.CrashReporter {
    public final BrowserApplication application;

    public ApplicationHolder(BrowserApplication application) {
        this.application = application;
    }

}
