/*
 * Maps SettingsData objects to rows of the settings table and back through readFromCursor and
 * toContentValues, which all reads and writes go through. Reads return empty lists or null instead
 * of throwing, and writes report their outcome as a boolean or a row id. replaceAll applies a
 * batch in one transaction, first removing earlier rows that share the item's content for types 1
 * and 2, or its title for type 3.
 */
package app.settings.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseHelper;

import timber.log.Timber;

public class SettingsDao implements SettingsRepository {

    public final DatabaseHelper databaseProvider;

    public SettingsDao(DatabaseHelper databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    // ========== 批量添加 ==========
    @Override
    public boolean replaceAll(List<SettingsData> raList) {
        // An empty batch reports false without opening a transaction.
        if (raList.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = databaseProvider.getDatabase();
        int failedCount = 0;
        try {
            db.beginTransaction();
            // Null items are skipped and are not counted as failures.
            for (SettingsData ra : raList) {
                if (ra == null) {
                    continue;
                }
                // Each item has its own try, so one bad row is counted and the rest of the batch
                // still commits.
                try {
                    // Clearing id keeps toContentValues from writing an id column, so the insert
                    // does not carry the caller's id.
                    ra.id = 0;
                    int type = ra.type;
                    if (type != 1 && type != 2) {
                        // 类型 3 先按 title 删除旧记录
                        if (type == 3) {
                            db.delete("settings", "title = ?", new String[]{ra.title});
                        }
                        // insert returns -1 on failure, which this check counts.
                        long rowId = db.insert("settings", null, toContentValues(ra));
                        if (rowId <= 0) {
                            failedCount++;
                        }
                    } else {
                        db.delete("settings", "content = ?", new String[]{ra.content});
                        if (db.insert("settings", null, toContentValues(ra)) <= 0) {
                            failedCount++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failedCount++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            failedCount = 0;
        } finally {
            db.endTransaction();
        }
        // True unless every item failed: with 3 items and 1 failure, 1 != 3 gives true; with all 3
        // failed, false.
        return failedCount != raList.size();
    }

    // ========== 添加数据 ==========
    @Override
    public int insert(SettingsData data) {
        // A null item returns 0 and touches nothing.
        if (data == null) {
            return 0;
        }

        ContentValues cv = toContentValues(data);

        // The JSON form is built only for the debug log line.
        Object[] key = new Object[]{data.toJson().toString()};
        Timber.d("add settings data: %s", key);

        // The new row id, narrowed to int; -1 when SQLite rejects the insert.
        return (int) databaseProvider.getDatabase().insert("settings", null, cv);
    }

    // ========== 查询 ==========
    @Override
    public List<SettingsData> getByType(int type) {
        List<SettingsData> items = new ArrayList<>();
        SQLiteDatabase db = databaseProvider.getDatabase();
        Cursor cursor = null;
        try {
            // type is an int, so concatenating it into the selection gives a plain numeric test.
            cursor = db.query("settings", null, "type = " + type, null, null, null, null);
            while (cursor.moveToNext()) {
                SettingsData data = readFromCursor(cursor);
                if (data != null) {
                    items.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    // ========== 更新 ==========
    @Override
    public boolean update(int id, SettingsData data) {
        SQLiteDatabase db = databaseProvider.getDatabase();
        // Rows are matched by the id argument; since toContentValues includes data.id when it is
        // positive, the row's id column is also set to data.id.
        int rows = db.update("settings", toContentValues(data), "id = " + id, null);
        return rows > 0;
    }

    // ========== 按 id 查询 ==========
    @Override
    public SettingsData getById(int id) {
        try {
            SQLiteDatabase db = databaseProvider.getDatabase();
            // The limit of 1 stops after the first match; null results when nothing matches or the
            // query fails.
            Cursor cursor = db.query("settings", null, "id = " + id, null, null, null, null, "1");

            SettingsData data = null;
            if (cursor.moveToNext()) {
                data = readFromCursor(cursor);
            }
            cursor.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ========== 按 id 删除 ==========
    @Override
    public boolean deleteById(int id) {
        SQLiteDatabase db = databaseProvider.getDatabase();
        // True when at least one row was removed.
        int rows = db.delete("settings", "id = " + id, null);
        return rows > 0;
    }

    // ========== 查询所有 ==========
    @Override
    public List<SettingsData> getAll() {
        List<SettingsData> items = new ArrayList<>();
        try {
            SQLiteDatabase db = databaseProvider.getDatabase();
            // Rows that readFromCursor cannot map are dropped; an exception mid-scan returns the
            // rows read so far.
            Cursor cursor = db.query("settings", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                SettingsData ra = readFromCursor(cursor);
                if (ra != null) {
                    items.add(ra);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    // ========== 从 Cursor 读取数据 ==========
    public final SettingsData readFromCursor(Cursor cursor) {
        if (cursor.isClosed()) return null;
        try {
            SettingsData data = new SettingsData();

            // Columns are looked up by name, so a missing column throws, is caught below and
            // yields null, which the list readers skip.
            data.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            data.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            data.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            String note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
            // An empty note, like title and content through their setters, is kept on the object
            // as null.
            data.note = (note != null && note.isEmpty()) ? null : note;
            data.flag = cursor.getInt(cursor.getColumnIndexOrThrow("flag"));
            data.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            data.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("updated_at"));
            data.createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));

            return data;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ========== 转换为 ContentValues ==========
    public final ContentValues toContentValues(SettingsData data) {
        ContentValues cv = new ContentValues();
        // A null object gives an empty ContentValues.
        if (data == null) {
            return cv;
        }
        // Ids of zero or below are left out, so an insert does not set the id column.
        if (data.id > 0) {
            cv.put("id", data.id);
        }

        cv.put("title", data.title);
        cv.put("content", data.content);
        cv.put("note", data.note);
        cv.put("flag", data.flag);
        cv.put("type", data.type);
        cv.put("updated_at", data.updatedAt);
        cv.put("created_at", data.createdAt);

        return cv;
    }
}
