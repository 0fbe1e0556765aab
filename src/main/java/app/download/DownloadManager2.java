/*
 * Entry point for downloads, normally reached through getInstance. The constructor fills
 * ComponentHolder with the SQLite-backed TaskStore, the output writer factory and the network
 * checker, then builds a DownloadScheduler that shares that store and the event repository.
 * insertTask writes a new tasks row and then asks the scheduler to start pending work. updateTask
 * passes through to the store, and hasPendingTasks asks the scheduler.
 */
package app.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import app.download.core.ComponentHolder;
import app.download.db.DownloadDatabase;
import app.download.db.TaskStore;
import download.store.model.DownloadTask;
import download.event.DownloadObserver;
import app.download2.ChunkOffsetMap;
import app.download2.DownloadScheduler;
import app.download2.EmptyDownloadHolder;
import app.storage.ContentFileWriterFactory;
import app.storage.NetworkChecker;
import app.util.AppUtils;

public class DownloadManager2 {
    public static volatile DownloadManager2 instance;
    public final DownloadObserver repository;
    public final TaskStore taskStore;
    public final DownloadScheduler scheduler;

    public DownloadManager2(Context context) {
        // The task store must be set before getRepository below, because getRepository builds its
        // EventDispatcher from the raw taskStore field. It must also be set before getTaskStore,
        // which throws while the field is null.
        ComponentHolder componentHolder = ComponentHolder.getInstance();
        componentHolder.taskStore = new TaskStore(new DownloadDatabase(context));
        componentHolder.storage = new ContentFileWriterFactory(context);
        componentHolder.fileStorage = new NetworkChecker(context);
        this.repository = componentHolder.getRepository();
        this.taskStore = componentHolder.getTaskStore();
        this.scheduler = new DownloadScheduler(new EmptyDownloadHolder(),
                componentHolder.getAppExecutors(), taskStore, repository);
    }

    /**
     * Double-checked locking on the volatile field creates one shared instance. It is built from
     * the application context, so the singleton keeps no reference to the caller's own context.
     */
    public static DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    public long insertTask(DownloadTask task) {
        DownloadScheduler dispatcher = this.scheduler;
        String url = task.url;
        // Such URLs are not written to the database, only kept in memory
        if (AppUtils.isTransientUrl(url)) {
            task.url = null;
        }
        // The cast holds because the constructor gives the scheduler the TaskStore built on a
        // DownloadDatabase.
        DownloadDatabase database = (DownloadDatabase) dispatcher.store.db;
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        task.updatedAt = task.createdAt = System.currentTimeMillis() / 1000L;
        long id = writableDatabase.insert("tasks", null, database.taskToValues(task));
        // SQLiteDatabase.insert returns -1 on failure. In that case the stripped URL is put back,
        // 0 is returned, task.id is left unchanged and nothing is scheduled.
        if (id <= 0L) {
            task.url = url;
            id = 0L;
        } else {
            task.id = id;
            // This is true only when the URL was stripped as transient. The scheduler's map keyed
            // by the new row id then holds the URL, skipping an empty one, and the task object
            // gets the URL back either way.
            if (task.url == null && url != null) {
                ChunkOffsetMap urlCache = dispatcher.urlCache;
                if (!url.isEmpty()) {
                    if (urlCache.urls == null) {
                        urlCache.urls = new HashMap<>();
                    }
                    urlCache.urls.put(id, url);
                }
                task.url = url;
            }
            dispatcher.startPending();
        }
        return id;
    }
    /**
     * Reports whether the scheduler's activeTasks collection is non-empty.
     */
    public boolean hasPendingTasks() {
        return !scheduler.activeTasks.isEmpty();
    }
    public boolean updateTask(DownloadTask task) {
        return taskStore.updateTask(task);
    }
}
