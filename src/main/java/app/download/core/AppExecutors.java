package app.download.core;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    /**
     * Background work goes to BackgroundThreadPool. Main-thread work is posted through a
     * Handler.
     */
    public final BackgroundExecutor backgroundExecutor = new app.download.engine.core.BackgroundThreadPool();
    public final Executor mainThreadExecutor;

    public AppExecutors() {
        Executors.newSingleThreadExecutor();
        this.mainThreadExecutor = new MainThreadExecutor();
    }
}
