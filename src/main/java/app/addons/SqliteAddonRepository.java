/*
 * Reads and clears rows of the SQLite "addons" table through the injected DatabaseHelper.
 * listAddonUrls returns only id and URL pairs, and listAddons builds full AddonItem records,
 * falling back to a name parsed from the script code. listAddons enlarges the cursor window before
 * reading, so wide rows such as stored code can be fetched. Both list methods log any exception
 * and return whatever was collected, possibly an empty list.
 */
package app.addons;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import app.config.AddonItem;
import app.config.ScriptMeta;
import app.database.DatabaseHelper;
import app.util2.BrowserUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SqliteAddonRepository implements AddonRepository {
    public final DatabaseHelper database;

    public SqliteAddonRepository(DatabaseHelper database) {
        this.database = database;
    }

    @Override
    public List<ScriptMeta> listAddonUrls() {
        List<ScriptMeta> scripts = new ArrayList<>();
        try {
            SQLiteDatabase db = this.database.getDatabase();
            String[] columns = new String[]{"id", "url"};
            // Keeps only rows whose flag has bit 1 cleared, newest id first; flag 2 passes, while
            // flags 1 and 3 are skipped.
            Cursor cursor = db.query("addons", columns, "(flag & 1) = 0", null, null, null, "id desc");
            while (cursor.moveToNext()) {
                ScriptMeta meta = new ScriptMeta(cursor.getInt(0), cursor.getString(1));
                scripts.add(meta);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scripts;
    }

    @Override
    public List<AddonItem> listAddons() {
        List<AddonItem> scripts = new ArrayList<>();
        try {
            SQLiteDatabase db = this.database.getDatabase();
            String[] columns = new String[]{"id", "oid", "url", "name", "flag", "code"};
            Cursor cursor = db.query("addons", columns, null, null, null, null, "id desc");
            // Must run before the first moveToNext so that rows holding large code fit in the
            // window.
            setCursorWindowSize(cursor);
            while (cursor.moveToNext()) {
                String name = cursor.getString(3);
                String code = cursor.getString(5);
                AddonItem item = new AddonItem();
                item.setUrl(cursor.getString(2));
                item.code = code;
                // A missing or empty stored name is recovered by base64-decoding the code and
                // parsing the script's name out of it.
                if (name == null || name.isEmpty()) {
                    String decoded = BrowserUtils.base64Decode(code);
                    name = BrowserUtils.parseScriptName(decoded);
                }
                item.name = name;
                item.itemId = cursor.getInt(0);
                item.oid = cursor.getInt(1);
                item.flag = cursor.getInt(4);
                scripts.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scripts;
    }

    @Override
    public void clear() {
        // Deletes every row without a condition; callers holding earlier lists keep their stale
        // copies.
        this.database.getDatabase().delete("addons", null, null);
    }

    // Enlarges the cursor window so that large rows can be read.
    public final void setCursorWindowSize(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            // From API 28 on, the cursor gets its own 10 MiB window (10485760 = 10 × 1024 × 1024),
            // leaving other cursors unaffected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (cursor instanceof AbstractWindowedCursor)) {
                AbstractWindowedCursor windowedCursor = (AbstractWindowedCursor) cursor;
                CursorWindow window = new CursorWindow("largeWindow", 10485760L);
                windowedCursor.setWindow(window);
                return;
            }
            // Below API 28 the hidden static default is raised to 5 MiB by reflection, which
            // changes the size for windows created afterwards across the whole process; a failure
            // is only logged.
            try {
                Field sCursorWindowSize = CursorWindow.class.getDeclaredField("sCursorWindowSize");
                sCursorWindowSize.setAccessible(true);
                sCursorWindowSize.set(null, 5242880);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
