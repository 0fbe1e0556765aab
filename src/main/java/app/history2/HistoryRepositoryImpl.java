/*
 * Keeps browsing history in the SQLite table history, with id, URL, title and an updated_at time
 * in epoch seconds per row. record deletes a URL's old row before inserting, in one transaction,
 * so revisiting a page moves it to the newest position. getPage, search and getRecent all build
 * the projection with columns() and map rows with toRecord, so those two must stay in step. Read
 * methods catch exceptions and return what they gathered, while the delete methods let exceptions
 * reach the caller.
 */
package app.history2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.database.DatabaseHelper;
import app.config.HistoryItem;

import timber.log.Timber;

public class HistoryRepositoryImpl implements HistoryRepository {
    public final DatabaseHelper source;

    public HistoryRepositoryImpl(DatabaseHelper source) {
        this.source = source;
    }

    @Override
    public void clear() {
        // A null where clause deletes every row.
        source.getDatabase().delete("history", null, null);
    }

    @Override
    public List<HistoryItem> getPage(int offset, int limit) {
        List<HistoryItem> result = new ArrayList<>();
        try {
            // The limit string "offset,limit" is the SQLite skip-then-take form: offset 20 and
            // limit 10 return the 21st to 30th newest rows.
            Cursor cursor = source.getDatabase().query("history", columns(), null, null, null, null, "updated_at DESC", offset + "," + limit);
            while (cursor.moveToNext()) {
                result.add(toRecord(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Timber.d("get paged histories: %d %d: %d", new Object[]{offset, limit, result.size()});
        return result;
    }

    @Override
    public List<HistoryItem> search(String query, int limit) {
        List<HistoryItem> result = new ArrayList<>();
        // A null or blank query returns an empty list.
        query = query != null ? query.trim() : null;
        if (query == null || query.isEmpty()) {
            return result;
        }
        // "%_"+query+"%" needs at least one character before the match in URL or title, and
        // query+"%" adds titles that start with the query.
        String queryPlaceholder = "%_" + query + "%";
        try {
            // Most recently updated rows come first; a limit of zero or less means no limit.
            Cursor cursor = source.getDatabase().query("history",
                    columns(),
                    "url like ? or title like ? or title like ?",
                    new String[]{queryPlaceholder, queryPlaceholder, query + "%"},
                    null, null, "updated_at desc", limit <= 0 ? null : String.valueOf(limit));
            while (cursor.moveToNext()) {
                result.add(toRecord(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<Pair<Long, Integer>> countByDay() {
        List<Pair<Long, Integer>> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // The current offset includes daylight saving time.
        int gap = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 1000;
        // All times here are epoch seconds, matching updated_at.
        long hourAgo = (System.currentTimeMillis() / 1000) - 3600;

        try {
            // The first pair covers the last hour: its key is the time one hour ago and its value
            // the number of rows updated since then; count yields one row, so one pair is added.
            Cursor cursor = source.getDatabase().rawQuery("select count(id) from history where updated_at >= ?;", new String[] {String.valueOf(hourAgo)});
            while (cursor.moveToNext()) {
                list.add(new Pair<>(hourAgo, cursor.getInt(0)));
            }
            cursor.close();
        } catch (Exception e) {
            Timber.e(e);
        }

        try {
            // shift by the local time zone offset so rows group by local calendar day
            Cursor cursor;
            cursor = source.getDatabase().rawQuery("select (updated_at+" + gap + ")/86400 as range_id, count(id) from history group by range_id;", null);
            while (cursor.moveToNext()) {
                // The key is local midnight in epoch seconds. Example with gap 7200 (UTC+2):
                // updated_at 1000 gives range_id (1000+7200)/86400 = 0 and key 0 - 7200 = -7200,
                // which is 00:00 local time.
                list.add(new Pair<>(86400 * cursor.getLong(0) - gap, cursor.getInt(1)));
            }
            cursor.close();
        } catch (Exception e) {
            Timber.e(e);
        }
        // A failed query only drops its own pairs; the list is returned either way.
        return list;
    }

    @Override
    public int deleteSince(long timestamp) {
        // Removes rows updated at or after the given epoch-seconds time and returns how many were
        // removed.
        return source.getDatabase().delete("history", "updated_at >= ?", new String[] {String.valueOf(timestamp)});
    }

    @Override
    public void deleteByUrl(String url) {
        // Matches the URL exactly, with no variants; exceptions reach the caller.
        source.getDatabase().delete("history", "url = ?", new String[]{url});
    }

    @Override
    public void deleteById(int id) {
        source.getDatabase().delete("history", "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public void record(String url, String title) {
        SQLiteDatabase db = source.getDatabase();
        try {
            db.beginTransaction();
            // Deleting first leaves a single row per URL, and the new updated_at places it as the
            // newest entry.
            db.delete("history", "url = ?", new String[]{ url });
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("url", url);
            values.put("updated_at", System.currentTimeMillis() / 1000);
            db.insert("history", null, values);
            // An exception skips this call, and endTransaction then rolls back the delete as well,
            // so the old row survives.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<HistoryItem> getRecent(int limit) {
        List<HistoryItem> result = new ArrayList<>();
        try {
            // Same result as getPage with offset zero.
            Cursor cursor = source.getDatabase().query("history", columns(), null, null, null, null, "updated_at DESC", String.valueOf(limit));
            while (cursor.moveToNext()) {
                result.add(toRecord(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The positions here are the indexes toRecord reads; changing one needs the other changed too.
     */
    public final String[] columns() {
        return new String[]{
                "id",
                "url",
                "title",
                "updated_at"
        };
    }

    /**
     * Expects a cursor built with columns() and positioned on a row; it neither moves nor closes
     * the cursor.
     */
    public final HistoryItem toRecord(Cursor cursor) {
        int id = cursor.getInt(0);
        String url = cursor.getString(1);
        String title = cursor.getString(2);
        long updatedAt = cursor.getLong(3);

        HistoryItem record = new HistoryItem(null, null);
        record.id = id;
        record.url = url;
        record.title = title;
        record.updatedAt = updatedAt;
        return record;
    }
}
