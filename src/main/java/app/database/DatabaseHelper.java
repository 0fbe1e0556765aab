/*
 * Creates the app's SQLite file "browser.db" at version 1. SQLiteOpenHelper runs onCreate only
 * when the file does not exist yet, and it builds all six tables in one pass. onUpgrade is empty,
 * so raising the version number changes no table. Callers reach the open database only through
 * getDatabase().
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database: bookmarks, history, favorites, the legacy add-ons, the per-domain
 * config and the key-value settings rows. Every DAO reaches it through getDatabase().
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // The application context lets the helper outlive any activity that created it; 1 is the
        // schema version compared on each open.
        super(context.getApplicationContext(), "browser.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT,"
                + " folder TEXT, clickTimes INTEGER DEFAULT 0, updated_at INTEGER, created_at INTEGER)");
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT,"
                + " updated_at INTEGER)");
        db.execSQL("CREATE TABLE favorites (f_id INTEGER PRIMARY KEY AUTOINCREMENT, f_url TEXT, f_title TEXT,"
                + " f_order INTEGER DEFAULT 0, updated_at INTEGER, created_at INTEGER)");
        db.execSQL("CREATE TABLE addons (id INTEGER PRIMARY KEY AUTOINCREMENT, oid INTEGER, url TEXT, name TEXT,"
                + " flag INTEGER DEFAULT 0, code TEXT)");
        // UNIQUE allows only one row per domain, so a second insert for the same domain fails
        // unless it replaces the first.
        db.execSQL("CREATE TABLE conf (domain TEXT UNIQUE, data TEXT)");
        db.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT,"
                + " note TEXT, flag INTEGER DEFAULT 0, type INTEGER DEFAULT 0, updated_at INTEGER,"
                + " created_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper caches the writable database, so repeated calls return the same open
        // handle and only the first open of a new file runs onCreate.
        return getWritableDatabase();
    }
}
