/*
 * SQLite helper for the "downloader" database at schema version 3, with a tasks table and a chunks
 * table linked by task_id. Besides creating and upgrading the schema, it converts between rows and
 * DownloadTask or Chunk objects and builds a state filter clause. TaskStore and DownloadManager2
 * get the writable database from it and use these converters for their reads and writes.
 */
package app.download.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import download.store.model.Chunk;
import download.store.model.DownloadTask;

public class DownloadDatabase extends SQLiteOpenHelper implements DbHandle {

    public DownloadDatabase(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade with the stored version
        // on the next open.
        super(context, "downloader", null, 3);
    }

    /**
     * Runs only for a database that does not exist yet, and creates both tables at the current
     * schema.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, url TEXT, header TEXT, mimetype TEXT, path TEXT, file_uri TEXT, downloaded_size INTEGER, total_size INTEGER, chunks INTEGER, priority INTEGER, state INTEGER, error_message TEXT, flags INTEGER, updated_at INTEGER DEFAULT 0, created_at INTEGER DEFAULT 0 ); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS chunks (id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, start INTEGER, length INTEGER, downloaded INTEGER, flags INTEGER ); ");
    }

    /**
     * From 1, existing tasks are deleted first. From 1 and 2, the error_message column is added
     * and the chunks table created.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            db.execSQL("DELETE FROM tasks");
        }
        if (oldVersion <= 2) {
            String SQL_ALTER_TABLE = "ALTER TABLE tasks ADD COLUMN error_message Text;";
            db.execSQL(SQL_ALTER_TABLE);
            db.execSQL("CREATE TABLE IF NOT EXISTS chunks (id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, start INTEGER, length INTEGER, downloaded INTEGER, flags INTEGER ); ");
        }
    }

    /**
     * Columns are looked up by name, so the row may come from a query with any column order, and
     * the flags column is not read back. The annotation silences the lint warning that
     * getColumnIndex may return -1.
     */
    @SuppressLint("Range")
    public final Chunk cursorToChunk(Cursor cursor) {
        Chunk chunk = new Chunk();
        chunk.id = cursor.getLong(cursor.getColumnIndex("id"));
        chunk.taskId = cursor.getLong(cursor.getColumnIndex("task_id"));
        chunk.offset = cursor.getLong(cursor.getColumnIndex("start"));
        chunk.length = cursor.getLong(cursor.getColumnIndex("length"));
        chunk.downloaded = cursor.getLong(cursor.getColumnIndex("downloaded"));
        return chunk;
    }

    public final ContentValues chunkToValues(Chunk chunk) {
        ContentValues values = new ContentValues();
        // An id of 0 marks a row not yet stored, and leaving id out lets AUTOINCREMENT assign one.
        // The same rule applies to tasks in taskToValues.
        if (chunk.id != 0) {
            values.put("id", chunk.id);
        }
        values.put("task_id", chunk.taskId);
        values.put("start", chunk.offset);
        values.put("length", chunk.length);
        values.put("downloaded", chunk.downloaded);
        // flags is always written as 0, whatever the chunk holds.
        values.put("flags", 0);
        return values;
    }

    public final ContentValues taskToValues(DownloadTask taskInfo) {
        ContentValues values = new ContentValues();
        if (taskInfo.id != 0) {
            values.put("id", taskInfo.id);
        }
        values.put("name", taskInfo.name);
        values.put("downloaded_size", taskInfo.downloadedSize);
        values.put("total_size", taskInfo.totalSize);
        values.put("state", taskInfo.status);
        values.put("error_message", taskInfo.remark);
        values.put("url", taskInfo.url);
        Map<String, String> map = taskInfo.headers;
        // A null or empty header map is stored as NULL, and cursorToTask turns NULL back into a
        // null map, so both round-trip as null. For example, a map holding Range = bytes=0- is
        // stored as {"Range":"bytes=0-"}.
        String json = null;
        if (map != null) {
            if (map.size() > 0) {
                json = new JSONObject(map).toString();
            }
        }
        values.put("header", json);
        values.put("chunks", taskInfo.chunkCount);
        values.put("path", taskInfo.path);
        // A parsed fileUri takes precedence, and uriString is the fallback when only the raw text
        // is set.
        if (taskInfo.fileUri != null) {
            values.put("file_uri", taskInfo.fileUri.toString());
        } else {
            values.put("file_uri", taskInfo.uriString);
        }
        values.put("mimetype", taskInfo.mimeType);
        values.put("priority", taskInfo.priority);
        values.put("flags", taskInfo.flags);
        values.put("created_at", taskInfo.createdAt);
        values.put("updated_at", taskInfo.updatedAt);
        return values;
    }

    @SuppressLint("Range")
    public final DownloadTask cursorToTask(Cursor cursor) {
        DownloadTask taskInfo = new DownloadTask();
        taskInfo.id = cursor.getLong(cursor.getColumnIndex("id"));
        taskInfo.name = cursor.getString(cursor.getColumnIndex("name"));
        taskInfo.downloadedSize = cursor.getLong(cursor.getColumnIndex("downloaded_size"));
        taskInfo.setTotalSize(cursor.getLong(cursor.getColumnIndex("total_size")));
        taskInfo.status = cursor.getInt(cursor.getColumnIndex("state"));
        taskInfo.remark = cursor.getString(cursor.getColumnIndex("error_message"));
        taskInfo.url = cursor.getString(cursor.getColumnIndex("url"));
        String header = cursor.getString(cursor.getColumnIndex("header"));
        Map<String, String> maps = null;

        // Header JSON is read back key by key. Empty keys are dropped, a JSON null stays a null
        // value, and other values become strings through optString, so a stored number 5 comes
        // back as "5". Malformed text is printed and leaves the map empty, which then becomes
        // null.
        if (header != null && !header.isEmpty()) {
            maps = new HashMap<>();
            try {
                JSONObject json = new JSONObject(header);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!key.isEmpty()) {
                        maps.put(key, json.isNull(key) ? null : json.optString(key));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (maps.isEmpty()) {
                maps = null;
            }
        }
        taskInfo.headers = maps;
        taskInfo.chunkCount = cursor.getInt(cursor.getColumnIndex("chunks"));
        taskInfo.path = cursor.getString(cursor.getColumnIndex("path"));
        // setFileUri gets the parsed value, or null for a NULL column. The direct assignment after
        // it is wrapped because Uri.parse throws on null, so for a NULL column the catch leaves
        // fileUri as setFileUri left it.
        String uri = cursor.getString(cursor.getColumnIndex("file_uri"));
        taskInfo.setFileUri(uri != null ? Uri.parse(uri) : null);
        taskInfo.uriString = uri;
        try {
            taskInfo.fileUri = Uri.parse(uri);
        } catch (Exception e) {
        }
        taskInfo.mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
        taskInfo.priority = cursor.getInt(cursor.getColumnIndex("priority"));
        taskInfo.flags = cursor.getInt(cursor.getColumnIndex("flags"));
        taskInfo.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        taskInfo.updatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
        return taskInfo;
    }

    /**
     * Builds a WHERE clause for the state column: {2} gives "state = 2", and {1, 3, 4} gives
     * "state in (1,3,4)". An empty array gives null, which as a selection means no filter. The
     * values are ints, so no quoting is needed.
     */
    public final String buildStateQuery(int[] states) {
        if (states.length == 0) {
            return null;
        }
        StringBuilder query = new StringBuilder();
        query.append("state");
        if (states.length == 1) {
            query.append(" = ");
            query.append(states[0]);
        } else {
            query.append(" in (");
            for (int i = 0; i < states.length; i++) {
                if (i > 0) {
                    query.append(',');
                }
                query.append(states[i]);
            }
            query.append(')');
        }
        return query.toString();
    }
}
