/*
 * Process start-up: onCreate stores a dependency graph and the channel in static fields and starts
 * log directory setup in the background. It then installs crash reporting once per process and
 * gives WebView a per-process data directory. Last, it sets a per-process disk cache if none is
 * set yet.
 */
package pridelin.blink;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import app.browser.ApplicationHolder;
import app.browser.LogDirectoryTask;
import app.browser.cache.DiskCache;
import app.util.AppUtils;
import app.log.CrashLogger;
import app.log.ErrorLogger;
import app.log.FileLogTreeInstaller;
import app.di.AppComponent;
import app.di.AppGraph;
import app.di.AppModule;
import app.crash.CrashHandler;
import app.crash.CrashLooper;
import app.crash.CrashReporterHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import timber.log.Timber;

public class BrowserApplication extends Application {

    public static AppGraph component;
    public static String channel;

    @Override
    public void onCreate() {
        super.onCreate();

        // Measured from here, so the final log line reports onCreate's own cost, excluding
        // super.onCreate.
        final long startTimeMillis = SystemClock.uptimeMillis();
        Timber.d("BrowserApp::onCreate");

        channel = "unknown";

        component = new AppComponent(new AppModule(), this);

        // Directory setup runs on the Schedulers.io() scheduler; results go to the success or error
        // handler.
        startLogDirectoryTask();

        installCrashReporter();
        fixWebViewDataDirectory();

        if (AppUtils.sharedCache == null) {
            final File cacheDir = new File(getExternalFilesDir(null), "ACache");
            // Keyed by absolute path plus process id, so each process gets its own instance; for
            // pid 1234 the key ends in _1234.
            DiskCache cache = DiskCache.instances.get(String.valueOf(cacheDir.getAbsoluteFile()) + "_" + android.os.Process.myPid());
            if (cache == null) {
                // 512 MB, unlimited entry count
                cache = new DiskCache(cacheDir, 536870912L, Integer.MAX_VALUE);
                DiskCache.instances.put(cacheDir.getAbsolutePath() + "_" + android.os.Process.myPid(), cache);
            }
            AppUtils.sharedCache = cache;
        }
        Timber.d("BrowserApp::onCreate, cost time: %d", SystemClock.uptimeMillis() - startTimeMillis);
    }

    private void startLogDirectoryTask() {
        Single.fromCallable(new LogDirectoryTask(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FileLogTreeInstaller.INSTANCE, ErrorLogger.INSTANCE);
    }

    // crash reporter
    private void installCrashReporter() {
        final ApplicationHolder holder = new ApplicationHolder(this);
        // Locking the holder class and checking installed means only the first call in a process
        // installs the reporter and the handler.
        synchronized (CrashReporterHolder.class) {
            if (!CrashReporterHolder.installed) {
                CrashReporterHolder.installed = true;
                CrashReporterHolder.reporter = holder;
                new Handler(Looper.getMainLooper()).post(new CrashLooper());
                Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            }
        }
        // This sits outside the guard, so the RxJava error handler is set on every call.
        RxJavaPlugins.setErrorHandler(CrashLogger.INSTANCE);
    }

    private void fixWebViewDataDirectory() {
        // fix multiple process
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists only from API 28, hence the version check.
            final String processName = Application.getProcessName();
            final String packageName = getPackageName();
            // Only processes whose name differs from the package name get a suffix; WebView needs
            // each process to use its own data directory, and the suffix must be set before that
            // process creates any WebView.
            if (!TextUtils.isEmpty(processName) && !processName.equals(packageName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
