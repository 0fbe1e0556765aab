package download.event;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import app.download.core.AppExecutors;
import app.progress.IntProgressListener;
import app.progress.MultiIntProgressListener;
import app.progress.MultiProgressListener;
import app.progress.ProgressListener;
import app.download.db.DbHandle;
import app.download.db.DownloadDatabase;
import app.download.db.TaskStore;
import download.store.model.Chunk;
import download.store.model.DownloadTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Writes chunk and task progress to the task store and relays progress and status to listeners on
 * the main thread.
 */
public class EventDispatcher implements DownloadObserver {

    public final AppExecutors executor;
    public final TaskStore store;

    // last-notify timestamps per download (monotonic ms)
    public final Map<Long, Long> lastNotifyTimes;

    // internal progress notifier
    public final MultiProgressListener progressNotifier;

    // internal status notifier
    public final MultiIntProgressListener statusNotifier;

    public EventDispatcher(
            AppExecutors executor,
            TaskStore store
    ) {
        lastNotifyTimes = new HashMap<>();
        progressNotifier = new MultiProgressListener();
        statusNotifier = new MultiIntProgressListener();

        this.executor = executor;
        this.store = store;
    }

    /**
     * Updates download progress for a chunk and propagates changes to listeners and database.
     * <p>
     * This method aggregates progress from all chunks, calculates overall speed,
     * updates the database, and notifies progress listeners (on the main thread).
     * Notifications are throttled to at most once per second unless a chunk has just
     * finished while the task is not yet complete.
     */
    @Override
    public void updateChunkProgress(DownloadTask task, Chunk chunk, long downloaded, long totalSize) {
        // Throttle: allow at most 1 notification per second, or when a chunk finishes
        // before the whole task is complete.
        Long status = lastNotifyTimes.get(task.id);

        // This passes on the first update for a task and when more than 1000 ms have elapsed since
        // the last notification. It also passes when a chunk just finished while the task's last
        // aggregated size still differs from its total.
        if (status == null ||
                SystemClock.elapsedRealtime() - status > 1000 ||
                (downloaded == totalSize && task.downloadedSize != task.totalSize)) {
            // The timestamp is taken before the chunk lookup, so an update that finds no chunks
            // still uses up the one-second window.
            lastNotifyTimes.put(task.id, SystemClock.elapsedRealtime());

            // Aggregate totals from all chunks so the UI shows total progress & speed.
            List<Chunk> chunks = store.getChunks(task.id);

            // With no chunks, nothing is written and no listener is told.
            if (chunks == null || chunks.isEmpty()) return;

            long totalDownloaded = 0;
            long totalSpeed = 0;
            for (Chunk c : chunks) {
                totalDownloaded += c.downloaded;
                totalSpeed += c.speed;
            }

            // A finished download reports a speed of -1.
            if (task.totalSize > 0 && totalDownloaded >= task.totalSize) {
                totalSpeed = -1;
            }

            task.speed = totalSpeed;
            task.downloadedSize = totalDownloaded;

            // Persist the updated download state.
            // The chunk's downloaded bytes are written to the database; on success the
            // cached copy of the chunk is replaced.
            TaskStore taskStore = store;
            DbHandle database = taskStore.db;
            SQLiteDatabase writableDatabase = ((DownloadDatabase) database).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("downloaded", chunk.downloaded);
            // Only the downloaded column of this chunk is written. The cache is touched only when
            // a row was updated, so a missing row leaves the cache as it was.
            if (writableDatabase.update("chunks", values, "id = ?", new String[]{String.valueOf(chunk.id)}) > 0) {
                List<Chunk> cachedChunks = taskStore.chunksByTask.get(chunk.taskId);
                if (cachedChunks != null) {
                    for (int i = 0; i < cachedChunks.size(); i++) {
                        if (cachedChunks.get(i).id == chunk.id) {
                            // The cached entry is replaced by the passed object itself, and the
                            // scan stops at the first matching id.
                            cachedChunks.set(i, chunk);
                            break;
                        }
                    }
                }
            }
            store.updateTask(task);

            // The lambda reads task fields when it runs, so listeners may see values newer than
            // the ones computed here.
            executor.mainThreadExecutor.execute(() -> {
                progressNotifier.onProgress(task, task.downloadedSize, task.totalSize);
            });
        }
    }

    /**
     * Dispatches status change events to all registered status listeners.
     * <p>
     * Called when download status changes (e.g., pending → downloading → completed/failed).
     * Listeners are invoked on the main thread.
     */
    @Override
    public void dispatchStatus(DownloadTask task, int status, int reason) {
        // The task is saved on the main thread just before listeners are told, so listeners see
        // the stored state.
        executor.mainThreadExecutor.execute(() -> {
            store.updateTask(task);
            statusNotifier.onProgress(task, status, reason);
        });
    }

    @Override
    public void addStatusListener(IntProgressListener listener) {
        if (listener != null) {
            // The queue is created lazily; null means there are no listeners.
            if (statusNotifier.listeners == null) {
                statusNotifier.listeners = new ConcurrentLinkedQueue<>();
            }
            // Duplicate registrations are ignored, so each listener is called once per event.
            if (!statusNotifier.listeners.contains(listener)) {
                statusNotifier.listeners.add(listener);
            }
        }
    }

    @Override
    public void removeStatusListener(IntProgressListener listener) {
        if (listener != null) {
            ConcurrentLinkedQueue<IntProgressListener> listeners = statusNotifier.listeners;
            // The queue is dropped when its last listener goes, which keeps null meaning empty.
            if (listeners != null && listeners.remove(listener) && statusNotifier.listeners.size() == 0) {
                statusNotifier.listeners = null;
            }
        }
    }

    @Override
    public void addProgressListener(ProgressListener listener) {
        if (listener != null) {
            if (progressNotifier.listeners == null) {
                progressNotifier.listeners = new ConcurrentLinkedQueue<>();
            }
            if (!progressNotifier.listeners.contains(listener)) {
                progressNotifier.listeners.add(listener);
            }
        }
    }

    @Override
    public void removeProgressListener(ProgressListener listener) {
        if (listener != null) {
            ConcurrentLinkedQueue<ProgressListener> listeners = progressNotifier.listeners;
            if (listeners != null && listeners.remove(listener) && progressNotifier.listeners.size() == 0) {
                progressNotifier.listeners = null;
            }
        }
    }
}
