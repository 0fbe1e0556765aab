/*
 * Keeps up to three download jobs running, keyed by task id in activeTasks. enqueue puts a stored
 * task into status 90 and calls startPending. startPending reads the tasks in status 90 or 95,
 * orders them, picks a job type from each URL and submits the job to the background pool. pause
 * and cancelTask cancel a running job; for a task that is not running, pause writes status 80
 * directly. StatusListener is registered in the constructor and frees a slot when a task reaches
 * an informational, success or paused status, then calls startPending again to fill it.
 */
package app.download2;

import android.database.Cursor;

import app.download.core.AppExecutors;
import app.download.engine.core.BackgroundThreadPool;
import app.download.core.ComponentHolder;
import app.download.db.DownloadDatabase;
import app.download.db.TaskStore;
import download.store.model.DownloadTask;
import download.event.DownloadObserver;
import app.progress.IntProgressListener;
import app.storage.NetworkChecker;
import app.storage.OutputSinkFactory;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * DownloadScheduler — manages download task lifecycle.
 * Runs at most three tasks at once; when a task completes/cancels, fills freed slots.
 */
public class DownloadScheduler {
    public final EmptyDownloadHolder factory;
    public final AppExecutors executor;
    public final TaskStore store;
    public final DownloadObserver notifier;
    /**
     * Maps task id to the job submitted for it. Its size is the count of occupied slots that
     * startPending compares with the limit of three, and entries are removed only in
     * StatusListener.
     */
    public final HashMap<Long, app.download2.DownloadTask> activeTasks = new HashMap<Long, app.download2.DownloadTask>();
    /**
     * When its urls map is not null, it supplies a URL for a pending task whose stored url is
     * null. StatusListener drops the task's entry once the task reaches an informational, success
     * or paused status.
     */
    public final ChunkOffsetMap urlCache = new ChunkOffsetMap();

    public DownloadScheduler(EmptyDownloadHolder factory, AppExecutors executor, TaskStore store, DownloadObserver notifier) {
        this.factory = factory;
        this.executor = executor;
        this.store = store;
        this.notifier = notifier;
        // Slots are freed only from this listener's callback, so without it activeTasks would only
        // grow.
        notifier.addStatusListener(new StatusListener());
    }

    /**
     * Always returns true, even for an unknown id. A running job is only asked to cancel. A stored
     * task that is not running and is not in an informational or success status is moved to 80,
     * and the change is dispatched.
     */
    public boolean pause(long taskId) {
        app.download2.DownloadTask running = activeTasks.get(taskId);
        if( running != null ) {
            running.cancel();
            return true;
        }

        DownloadTask task = store.getTask(taskId);
        if( task != null ) {
            if( !AppUtils.isInformationalOrSuccess(task.status) ) {
                int oldStatus = task.status;
                task.status = 80;
                store.updateTask(task);
                notifier.dispatchStatus(task, oldStatus, 80);
            }
        }
        return true;
    }

    public final int startPending() {
        // Counting starts from the jobs already running, so the return value is the total running
        // after this call, not only the new ones. Example: 2 running and 4 pending start one more
        // and return 3.
        int starts = activeTasks.size();
        int maxTasks = 3;
        if( starts >= maxTasks ) return starts;
        DownloadDatabase db = (DownloadDatabase) store.db;
        ArrayList<DownloadTask> pendings = new ArrayList<DownloadTask>();
        try {
            // A query error is printed and leaves the list empty or partly filled, so fewer tasks,
            // or none, are started.
            Cursor cursor = db.getWritableDatabase()
                    .query("tasks", null, db.buildStateQuery(new int[]{95, 90}), null, null, null, "created_at ASC");
            while( cursor.moveToNext() ) {
                pendings.add(db.cursorToTask(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sort replaces the created_at ordering of the query.
        Collections.sort(pendings, new TaskOrderComparator());
        for( DownloadTask task : pendings ) {
            // A task that already has a job keeps its slot and is not submitted twice.
            if( activeTasks.containsKey(task.id) ) {
                continue;
            }
            if( task.url == null ) {
                HashMap<Long, String> urls = urlCache.urls;
                // A task with neither a stored nor a cached URL keeps a null url and falls through
                // to NoopTask.
                task.url = urls == null ? null : urls.get(task.id);
            }
            ComponentHolder componentHolder = ComponentHolder.getInstance();
            Callable taskFactory = null;
            boolean isHttp = false;
            if( task.url != null ) {
                // The scheme test ignores letter case. The length checks keep substring from
                // throwing on short URLs.
                if( task.url.length() > 6 && task.url.substring(0, 7).equalsIgnoreCase("http://") ) {
                    isHttp = true;
                }
                else if( task.url.length() > 7 && task.url.substring(0, 8).equalsIgnoreCase("https://") ) {
                    isHttp = true;
                }
            }
            if( isHttp ) {
                AppExecutors executors = componentHolder.getAppExecutors();
                TaskStore taskStore = componentHolder.getTaskStore();
                OutputSinkFactory storage = componentHolder.getStorage();
                NetworkChecker networkChecker = componentHolder.fileStorage;
                // If throwNotInitialized returns, the explicit NullPointerException still stops
                // the task from being built with a null checker, and it also ends this
                // startPending call.
                if( networkChecker == null ) {
                    componentHolder.throwNotInitialized();
                    throw new NullPointerException();
                }
                taskFactory = new DownloadTask2( executors, task, taskStore, storage, networkChecker, componentHolder.getRepository() );
            }
            else if( AppUtils.isDataUri(task.url) ) {
                taskFactory = new PreflightTask( task, componentHolder.getStorage(), componentHolder.getRepository() );
            }
            else {
                taskFactory = new NoopTask();
            }
            ((HashMap) activeTasks).put(task.id, taskFactory);
            ((BackgroundThreadPool) executor.backgroundExecutor).submit(taskFactory);
            // The count rises for every job submitted, including NoopTask, so the loop stops once
            // three slots are filled.
            starts++;
            if(starts >= maxTasks ) break;
        }
        return starts;
    }

    /**
     * Returns false only for an id with no running job and no stored task. Status 90 is written
     * only when the task is in neither 90 nor 95, so enqueueing a task that is already pending
     * dispatches no change. startPending may then start it at once.
     */
    public boolean enqueue(long taskId) {
        app.download2.DownloadTask running = activeTasks.get(taskId);
        if( running != null ) return true;

        DownloadTask task = store.getTask(taskId);
        if( task == null ) return false;

        int oldStatus = task.status;
        if( oldStatus != 90 && oldStatus != 95 ) {
            task.status = 90;
            store.updateTask(task);
            notifier.dispatchStatus(task, oldStatus, 90);
        }

        startPending();
        return true;
    }

    /**
     * Stops the running job of a task that is being deleted; a task that is not running is left
     * alone.
     */
    public void cancelTask(long taskId) {
        app.download2.DownloadTask running = activeTasks.get(taskId);
        if( running != null ) running.cancel();
    }

    // Higher status first, then the newer task first
    public class TaskOrderComparator implements Comparator<DownloadTask> {
        @Override
        public int compare(DownloadTask t1, DownloadTask t2) {
            // The lower status sorts first, so status 90 tasks come before 95; ties go to the
            // larger createdAt first. Example: (90, t=5), (95, t=9), (90, t=7) sort to (90, 7),
            // (90, 5), (95, 9).
            int r = (t1.status == t2.status)? 0 : (t1.status > t2.status)? 1 : -1;
            r = (r != 0)? r : (t1.createdAt == t2.createdAt)? 0 : (t1.createdAt < t2.createdAt)? 1 : -1;
            return r;
        }
    }

    public class StatusListener implements IntProgressListener {

        @Override
        public void onProgress(DownloadTask t, int oldState, int newState) {
            // An informational, success or paused status frees the slot and the cached URL, then
            // refills the free slots. Status 95 only frees the slot: it keeps the cached URL and
            // starts nothing. Because startPending queries status 95, the task can still be picked
            // up on the next call.
            if( AppUtils.isInformationalOrSuccess(newState) || AppUtils.isPausedStatus(newState) ) {
                activeTasks.remove(t.id);
                HashMap<Long, String> urls = urlCache.urls;
                if( urls != null ) {
                    urls.remove(t.id);
                }
                startPending();
            }
            else if( newState == 95 ) {
                activeTasks.remove(t.id);
            }
        }
    }
}
