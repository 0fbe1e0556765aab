/*
 * Data access for download tasks and their chunks on top of DownloadDatabase, casting the DbHandle
 * to it on each call. Chunk lists are cached per task id in chunksByTask. getChunks fills the
 * cache, deleteChunks and removeTask evict entries, and resetChunks updates cached Chunk objects
 * in place to match the rows. Task reads always query the database, and updateTask stamps
 * updatedAt before writing.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import download.store.model.Chunk;
import download.store.model.DownloadTask;

public class TaskStore {
    public final DbHandle db;
    /**
     * Holds the same Chunk objects that getChunks returns, so callers share them, and only
     * non-empty lists are stored.
     */
    public final HashMap<Long, List<Chunk>> chunksByTask = new HashMap<>();

    public TaskStore(DbHandle db) {
        this.db = db;
    }

    /**
     * The cache entry is dropped only when at least one row was deleted. With no matching rows the
     * method returns false and leaves the cache alone.
     */
    public boolean deleteChunks(long taskId) {
        if (((DownloadDatabase) this.db).getWritableDatabase().delete("chunks",
                "task_id = ?", new String[]{String.valueOf(taskId)}) > 0) {
            chunksByTask.remove(taskId);
            return true;
        }
        return false;
    }

    /**
     * Returns tasks newest first by created_at. On failure the exception is printed and the tasks
     * read so far are returned.
     */
    public List<DownloadTask> getAllTasks() {
        DownloadDatabase database = (DownloadDatabase) this.db;
        List<DownloadTask> list = new ArrayList<>();
        try {
            Cursor cursor = database.getWritableDatabase().query("tasks", null, null, null, null, null, "created_at DESC");
            while (cursor.moveToNext()) {
                list.add(database.cursorToTask(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A cache miss queries the chunks table. No rows gives null, which is not cached, so the next
     * call queries again.
     */
    public List<Chunk> getChunks(long taskId) {
        List<Chunk> list = chunksByTask.get(taskId);
        if (list == null) {
            DownloadDatabase database = (DownloadDatabase) this.db;
            List<Chunk> loaded = new ArrayList<>();
            try {
                Cursor cursor = database.getWritableDatabase()
                        .query("chunks", null, "task_id= ?", new String[]{String.valueOf(taskId)}, null, null, null);
                while (cursor.moveToNext()) {
                    loaded.add(database.cursorToChunk(cursor));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            list = loaded.isEmpty() ? null : loaded;
            if (list != null) {
                this.chunksByTask.put(taskId, list);
            }
        }
        return list;
    }

    public DownloadTask getTask(long taskId) {
        DownloadDatabase database = (DownloadDatabase) this.db;
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        DownloadTask taskInfo = null;
        try {
            // The id is quoted as text, and SQLite applies the INTEGER column's affinity to it, so
            // it still matches numerically. Returns null when no row matches or the query fails.
            Cursor cursor = writableDatabase.query("tasks", null, "id = '" + taskId + "'", null, null, null, null);
            if (cursor.moveToNext()) {
                taskInfo = database.cursorToTask(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskInfo;
    }

    public boolean updateTask(DownloadTask task) {
        DownloadDatabase database = (DownloadDatabase) this.db;
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        // updatedAt is stamped before taskToValues, so the stored row and the object carry the
        // same time in seconds. The result is true only if a row with task.id was updated.
        task.updatedAt = System.currentTimeMillis() / 1000L;
        return writableDatabase.update("tasks", database.taskToValues(task), "id = ?",
                new String[]{String.valueOf(task.id)}) > 0;
    }

    public boolean resetChunks(long taskId) {
        SQLiteDatabase writableDatabase = ((DownloadDatabase) this.db).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("downloaded", 0);
        // Only downloaded is zeroed, while start and length stay. Cached chunks are zeroed only
        // after the database update succeeded, which keeps cache and rows in step.
        boolean ret = writableDatabase.update("chunks", values, "task_id = ?",
                new String[]{String.valueOf(taskId)}) > 0;
        if (ret) {
            List<Chunk> list = chunksByTask.get(taskId);
            if (list != null) {
                for (Chunk unit : list) {
                    unit.downloaded = 0;
                }
            }
        }
        return ret;
    }

    /** updateTask under the name the screens call. */
    public boolean update(DownloadTask task) {
        return updateTask(task);
    }

    /**
     * Forgets a task that is being deleted: its chunk rows go with their cache entry. The caller
     * deletes the tasks row.
     */
    public void removeTask(long taskId) {
        deleteChunks(taskId);
        // This also covers the case where no chunk rows existed, in which deleteChunks leaves the
        // cache untouched.
        chunksByTask.remove(taskId);
    }
}
