package app.download.engine.core;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.download.core.BackgroundExecutor;

/**
 * The downloader's background pool. A task's job waits on the futures of its chunks, which run in
 * this same pool, so the pool grows instead of queueing; idle threads go after 60 s.
 */
public class BackgroundThreadPool extends ThreadPoolExecutor implements BackgroundExecutor {
    public BackgroundThreadPool() {
        super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
    }
}
