package lib.core.data.script;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The user-script database: the scripts table (each script's row, its code and the rules read from
 * its header) and variables(script_id, name, value) behind GM_setValue/GM_getValue. The @require
 * and @resource files lie beside it in resourceDir, one file per URL, named by the URL's md5.
 */
public class ScriptDbHelper extends SQLiteOpenHelper {
    public final String resourceDir;

    public ScriptDbHelper(Context context) {
        super(context.getApplicationContext(), "scripts.db", null, 1);
        File dir = new File(context.getFilesDir(), "script_files");
        dir.mkdirs();
        resourceDir = dir.getAbsolutePath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE scripts (_id INTEGER PRIMARY KEY AUTOINCREMENT, script_id TEXT, name TEXT,"
                + " version TEXT, icon_url TEXT, homepage_url TEXT, support_url TEXT, download_url TEXT,"
                + " last_updated_at INTEGER, created_at INTEGER, enabled INTEGER DEFAULT 1, content TEXT,"
                + " matches TEXT, exclude_matches TEXT, includes TEXT, excludes TEXT, run_at INTEGER,"
                + " requires TEXT, resources TEXT, grant_bits INTEGER DEFAULT 0, flags INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE variables (script_id TEXT, name TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // An empty script id or name deletes nothing.
    public void deleteVariable(String scriptId, String name) {
        if (scriptId == null || scriptId.isEmpty() || name == null || name.isEmpty()) {
            return;
        }
        getWritableDatabase().delete("variables", "script_id = ? AND name = ?", new String[]{scriptId, name});
    }

    public ContentValues createContentValues(String scriptId, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("script_id", scriptId);
        values.put("name", name);
        values.put("value", value);
        return values;
    }
}
