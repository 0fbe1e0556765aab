/*
 * Resolves the app's logs subdirectory and returns it wrapped in Optional. When the last recorded
 * app version is below a fixed threshold, it first deletes and recreates that directory. The
 * settings come from the static BrowserApplication.component, so that component must be set before
 * call runs.
 */
package app.browser;

import java.io.File;
import java.util.concurrent.Callable;

import app.di.AppComponent;
import app.intent.contract.Optional;
import app.settings.store.SettingsAccessor;
import app.util2.BrowserUtils;
import pridelin.blink.BrowserApplication;

public class LogDirectoryTask implements Callable<Object> {
    public final BrowserApplication application;

    public LogDirectoryTask(BrowserApplication application) {
        this.application = application;
    }

    @Override
    public final Object call() {
        String logsPath = BrowserUtils.getFilesSubdir(this.application, "logs");
        SettingsAccessor settings = (SettingsAccessor) ((AppComponent) BrowserApplication.component).settingsProvider.get();
        int version = settings.getLastVersion();
        // logs kept by versions older than 20230322 are cleared
        if (version < 20230322) {
            // A null path skips the cleanup and is passed straight to Optional.ofNullable below.
            if (null != logsPath) {
                File logsDir = new File(logsPath);
                BrowserUtils.deleteRecursively(logsDir);
                // The emptied directory is recreated so later log writes find it present.
                logsDir.mkdirs();
                return Optional.ofNullable(logsPath);
            }
        }
        return Optional.ofNullable(logsPath);
    }
}
