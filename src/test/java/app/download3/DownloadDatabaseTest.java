/*
 * Writes a version-1 "downloader" database by hand, with one row in its tasks table, then opens it
 * through DownloadDatabase. It checks that the old row is gone, that a new task keeps its remark
 * text, and that a chunk row can be stored and read back through TaskStore.
 */
package app.download3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.download.db.DownloadDatabase;
import app.download.db.TaskStore;
import download.store.model.Chunk;
import download.store.model.DownloadTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadDatabaseTest {
    @Test
    public void upgradeFromVersion1DropsTheTasksAndBringsTheChunksAndErrorText() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("downloader", 0, null);
        old.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, url TEXT,"
                + " header TEXT, mimetype TEXT, path TEXT, file_uri TEXT, downloaded_size INTEGER, total_size INTEGER,"
                + " chunks INTEGER, priority INTEGER, state INTEGER, flags INTEGER, updated_at INTEGER DEFAULT 0,"
                + " created_at INTEGER DEFAULT 0)");
        old.execSQL("INSERT INTO tasks (name) VALUES ('old')");
        // Marking the file as version 1 is what makes DownloadDatabase treat it as an older schema
        // when it opens it.
        old.setVersion(1);
        // Closed so that DownloadDatabase opens the file itself rather than sharing this handle.
        old.close();

        DownloadDatabase database = new DownloadDatabase(context);
        TaskStore store = new TaskStore(database);
        assertTrue(store.getAllTasks().isEmpty());
        DownloadTask task = new DownloadTask();
        task.name = "a.zip";
        task.remark = "downloader.HttpException: 404 Not Found";
        task.id = database.getWritableDatabase().insert("tasks", null, database.taskToValues(task));
        Chunk chunk = new Chunk();
        chunk.taskId = task.id;
        chunk.length = 10;
        // SQLiteDatabase.insert returns -1 on failure, so a positive id means the chunks table
        // exists with the columns that chunkToValues writes.
        assertTrue(database.getWritableDatabase().insert("chunks", null, database.chunkToValues(chunk)) > 0);
        assertEquals(task.remark, store.getTask(task.id).remark);
        assertEquals(10, store.getChunks(task.id).get(0).length);
    }
}
