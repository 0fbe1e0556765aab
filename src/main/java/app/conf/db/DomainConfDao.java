/*
 * Stores per-domain CacheEntry data in the conf table, one serialized row per domain, and reads it
 * back as a map. Writes delete any existing rows for a domain and then insert inside one
 * transaction, so a failed write rolls back and the old row stays. Errors are printed and
 * swallowed, not thrown to callers.
 */
package app.conf.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import app.config.CacheEntry;
import app.database.DatabaseHelper;

public class DomainConfDao implements DomainConfRepository {

    /**
     * The database is fetched from this helper on each call rather than held open by the DAO.
     */
    public final DatabaseHelper databaseProvider;

    public DomainConfDao(DatabaseHelper databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    @Override
    public void save(final String authority, CacheEntry cacheEntry) {
        // An empty domain writes nothing.
        if (authority.isEmpty()) {
            return;
        }
        SQLiteDatabase db = databaseProvider.getDatabase();
        try {
            db.beginTransaction();

            // Deleting first keeps one row per domain; without it each save would add another row
            // for the same domain.
            db.delete("conf", "domain = ?", new String[] {authority});

            ContentValues cv = new ContentValues();
            cv.put("domain", authority);
            cv.put("data", cacheEntry.serialize());
            db.insert("conf", null, cv);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void saveAll(HashMap<String, CacheEntry> map) {
        if (map == null || map.isEmpty()) {
            return;
        }

        SQLiteDatabase db = databaseProvider.getDatabase();
        try {
            db.beginTransaction();

            // One ContentValues is reused for every entry; each insert overwrites the same two
            // keys, so nothing carries over from the previous entry.
            ContentValues cv = new ContentValues();
            for (Map.Entry<String, CacheEntry> entry : map.entrySet()) {

                db.delete("conf", "domain = ?", new String[] {entry.getKey()});

                // A null or empty entry is only deleted, so {a: entry, b: null} replaces a's row
                // and removes b's.
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {

                    cv.put("domain", entry.getKey());
                    cv.put("data", entry.getValue().serialize());
                    db.insert("conf", null, cv);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public HashMap<String, CacheEntry> getAll() {
        HashMap<String, CacheEntry> map = new HashMap<>();
        try {
            SQLiteDatabase db = databaseProvider.getDatabase();
            Cursor cursor = db.query("conf", new String[]{"domain", "data"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Indexes 0 and 1 follow the projection order, domain then data.
                String authority = cursor.getString(0);
                String strEntry = cursor.getString(1);

                // Rows with a blank domain, missing data, or data that CacheEntry.parse returns
                // null for are skipped; an exception mid-read returns the rows gathered so far.
                if (authority != null && authority.length() > 0 && strEntry != null) {
                    CacheEntry cacheEntry = CacheEntry.parse(strEntry);
                    if (cacheEntry != null) {
                        map.put(authority, cacheEntry);
                    }
                }

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public void delete(String authority) {
        if (authority == null || authority.isEmpty()) {
            return;
        }
        SQLiteDatabase db = databaseProvider.getDatabase();
        db.delete("conf", "domain = ? ", new String[]{authority});

    }

}
