/*
 * Stores user scripts in the scripts table and keeps patternList, a cache of each row's parsed
 * rules, in step with it. The writers insertEntry, updateEntry and setEnabled change the table
 * first and only then hand the row's ScriptContent to patternList.update, and reload rebuilds the
 * whole cache. findPattern and getFirstPartName read from that cache, while the other finders
 * query the table through queryMeta or queryString. The @require and @resource files sit in the
 * helper's resource directory under the md5 of their URL: downloadDependencies fetches the ones
 * not yet there and getFileResource reads one back.
 */
package lib.core.data.script;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.script.lookup.ScriptPatternList;
import app.script.model.ScriptContent;
import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import app.script.model.ScriptPattern;
import app.util.AppUtils;
import app.util2.LocaleIconUtils;

/**
 * The user-script store: the rows in ScriptDbHelper's database, their parsed patterns cached in
 * patternList (what page injection and the bridge's grant checks read), and the downloaded
 * @require/@resource files ("parts", named by URL).
 */
public class ScriptDatabase implements DataStore {
    public final ScriptDbHelper helper;
    /**
     * Cached parsed form of each row; every writer here updates it right after the table, and
     * reload rebuilds it.
     */
    public final ScriptPatternList patternList = new ScriptPatternList();

    public ScriptDatabase(Context context) {
        this.helper = new ScriptDbHelper(context);
        // Filled before the constructor returns, so findPattern already works on a fresh instance.
        reload();
    }

    /**
     * Rebuilds the pattern cache from the table, after the table was written behind its back
     * (a settings import).
     */
    public synchronized void reload() {
        // Cleared first so rows deleted from the table don't stay in the cache.
        patternList.patterns.clear();
        // A null projection fetches every column, which readContent needs because it looks each
        // one up by name.
        Cursor cursor = helper.getReadableDatabase().query("scripts", null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            patternList.update(readContent(cursor));
        }
        cursor.close();
    }

    public ScriptMeta findMeta(int id) {
        List<ScriptMeta> list = queryMeta("_id = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public ScriptMeta findByName(String name) {
        // A null name returns null before any query is made.
        if (name == null) {
            return null;
        }
        // Names aren't unique in the schema, so when several scripts share a name the one created
        // last is returned.
        List<ScriptMeta> list = queryMeta("name = ?", new String[]{name});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every script, newest first.
     */
    public List<ScriptMeta> snapshot() {
        return queryMeta(null, null);
    }

    // The script's code, null when there is no such row.
    public String findContent(int id) {
        return queryString("content", id);
    }

    // The script's key (script_id): the id the page side and the variables table know it by.
    public String getScriptId(int id) {
        return queryString("script_id", id);
    }

    /**
     * Returns the new row id, 0 when the insert failed.
     */
    public synchronized int insertEntry(ScriptEntry entry) {
        ContentValues values = toValues(entry);
        values.put("created_at", entry.meta.createdAt);
        // insert returns -1 on failure; the cast keeps that, and any id of 0 or less is reported
        // as 0.
        int id = (int) helper.getWritableDatabase().insert("scripts", null, values);
        if (id <= 0) {
            return 0;
        }
        // The new id goes back into both halves of the entry, so the cached pattern carries the
        // row id too.
        entry.meta.id = id;
        entry.content.id = id;
        patternList.update(entry.content);
        return id;
    }

    public synchronized boolean updateEntry(int id, ScriptEntry entry) {
        // A row count of 0 means no row had that id; the cache is then left alone, so a missing id
        // never adds a pattern.
        boolean updated = helper.getWritableDatabase().update("scripts", toValues(entry), "_id = ?",
                new String[]{String.valueOf(id)}) > 0;
        if (updated) {
            entry.meta.id = id;
            entry.content.id = id;
            patternList.update(entry.content);
        }
        return updated;
    }

    public synchronized void setEnabled(int id, boolean enabled) {
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, which readContent and queryMeta read back with getInt
        // != 0.
        values.put("enabled", enabled);
        String[] args = new String[]{String.valueOf(id)};
        helper.getWritableDatabase().update("scripts", values, "_id = ?", args);
        // Reads the whole row back, since patternList.update takes a full ScriptContent; for an
        // unknown id the cursor is empty and the cache stays as it was.
        Cursor cursor = helper.getReadableDatabase().query("scripts", null, "_id = ?", args, null, null, null);
        if (cursor.moveToNext()) {
            patternList.update(readContent(cursor));
        }
        cursor.close();
    }

    /**
     * Synchronized like the writers, so a lookup never runs while reload or a write is changing
     * patternList.
     */
    public synchronized ScriptPattern findPattern(String scriptId) {
        return patternList.findByScriptId(scriptId);
    }

    /**
     * Fetches each @require and @resource file of the pattern that isn't stored yet. False when
     * one of them can't be had.
     */
    public boolean downloadDependencies(ScriptPattern pattern) {
        ArrayList<String> urls = new ArrayList<>();
        if (pattern.requires != null) {
            for (String url : pattern.requires) {
                urls.add(url);
            }
        }
        if (pattern.resources != null) {
            for (String[] resource : pattern.resources) {
                // resource[1] is the URL; resource[0] is the name that getFirstPartName matches
                // on.
                urls.add(resource[1]);
            }
        }
        for (String url : urls) {
            File file = partFile(url);
            // Files are named by URL, so a URL shared by several scripts is fetched once.
            if (file.exists()) {
                continue;
            }
            // Fetched beside the target first, so a broken download never counts as stored.
            File part = new File(file.getPath() + ".part");
            // renameTo only runs after a good download; on either failure the partial file is
            // deleted and the remaining URLs are not tried, while those fetched before stay
            // stored.
            if (!LocaleIconUtils.downloadFile(url, part) || !part.renameTo(file)) {
                part.delete();
                return false;
            }
        }
        return true;
    }

    // The URL of the script's @resource called name, null when it has none.
    public String getFirstPartName(String scriptId, String name) {
        ScriptPattern pattern = findPattern(scriptId);
        if (pattern == null || pattern.resources == null) {
            return null;
        }
        for (String[] resource : pattern.resources) {
            // The first resource with that name wins; the URL returned is what getFileResource
            // takes as its part.
            if (resource[0].equals(name)) {
                return resource[1];
            }
        }
        return null;
    }

    // The stored file of a @require or @resource URL, null when it isn't stored.
    public byte[] getFileResource(String part) {
        if (part == null || part.isEmpty()) {
            return null;
        }
        File file = partFile(part);
        try {
            // readBytes closes the stream; a read error falls into the catch and gives null, the
            // same as a missing file.
            return file.exists() ? readBytes(new FileInputStream(file)) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Reads the stream to its end and closes it.
    public static byte[] readBytes(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public File partFile(String url) {
        // The md5 hex of the URL gives every URL one fixed flat file name in resourceDir, whatever
        // characters the URL holds.
        return new File(helper.resourceDir, AppUtils.md5Hex(url));
    }

    public List<ScriptMeta> queryMeta(String selection, String[] args) {
        ArrayList<ScriptMeta> list = new ArrayList<>();
        // The projection's order fixes the indexes 0 to 9 read below; adding or moving a column
        // means shifting them. Ties on created_at fall back to the higher _id first.
        Cursor cursor = helper.getReadableDatabase().query("scripts",
                new String[]{"_id", "name", "version", "icon_url", "homepage_url", "support_url", "download_url",
                        "last_updated_at", "created_at", "enabled"},
                selection, args, null, null, "created_at DESC, _id DESC");
        while (cursor.moveToNext()) {
            ScriptMeta meta = new ScriptMeta();
            meta.id = cursor.getInt(0);
            meta.name = cursor.getString(1);
            meta.version = cursor.getString(2);
            meta.iconUrl = cursor.getString(3);
            meta.homepageUrl = cursor.getString(4);
            meta.supportUrl = cursor.getString(5);
            meta.downloadUrl = cursor.getString(6);
            meta.lastUpdatedAt = cursor.getLong(7);
            meta.createdAt = cursor.getLong(8);
            meta.enabled = cursor.getInt(9) != 0;
            list.add(meta);
        }
        cursor.close();
        return list;
    }

    public String queryString(String column, int id) {
        Cursor cursor = helper.getReadableDatabase().query("scripts", new String[]{column}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // null both when no row has that id and when the column holds NULL.
        String value = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /**
     * Columns are looked up by name and getColumnIndexOrThrow throws when one is absent, so the
     * cursor must carry every column listed here, as the null projections of reload and setEnabled
     * do; a queryMeta cursor would not.
     */
    public static ScriptContent readContent(Cursor cursor) {
        ScriptContent content = new ScriptContent();
        content.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        content.scriptId = cursor.getString(cursor.getColumnIndexOrThrow("script_id"));
        content.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        content.matches = cursor.getString(cursor.getColumnIndexOrThrow("matches"));
        content.excludeMatches = cursor.getString(cursor.getColumnIndexOrThrow("exclude_matches"));
        content.includes = cursor.getString(cursor.getColumnIndexOrThrow("includes"));
        content.excludes = cursor.getString(cursor.getColumnIndexOrThrow("excludes"));
        content.runAt = cursor.getInt(cursor.getColumnIndexOrThrow("run_at"));
        content.requires = cursor.getString(cursor.getColumnIndexOrThrow("requires"));
        content.resources = cursor.getString(cursor.getColumnIndexOrThrow("resources"));
        content.grant = cursor.getInt(cursor.getColumnIndexOrThrow("grant_bits"));
        content.flags = cursor.getInt(cursor.getColumnIndexOrThrow("flags"));
        content.enabled = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) != 0;
        return content;
    }

    // Every column but created_at, which only the insert writes.
    public static ContentValues toValues(ScriptEntry entry) {
        ScriptMeta meta = entry.meta;
        ScriptContent content = entry.content;
        ContentValues values = new ContentValues();
        values.put("script_id", content.scriptId);
        values.put("name", meta.name);
        values.put("version", meta.version);
        values.put("icon_url", meta.iconUrl);
        values.put("homepage_url", meta.homepageUrl);
        values.put("support_url", meta.supportUrl);
        values.put("download_url", meta.downloadUrl);
        values.put("last_updated_at", meta.lastUpdatedAt);
        values.put("enabled", content.enabled);
        values.put("content", content.content);
        values.put("matches", content.matches);
        values.put("exclude_matches", content.excludeMatches);
        values.put("includes", content.includes);
        values.put("excludes", content.excludes);
        values.put("run_at", content.runAt);
        values.put("requires", content.requires);
        values.put("resources", content.resources);
        values.put("grant_bits", content.grant);
        values.put("flags", content.flags);
        return values;
    }

    /**
     * Order of the page's scripts dialog: enabled scripts first, then by name.
     */
    public class ScriptComparator implements Comparator<ScriptMeta> {
        @Override
        public int compare(ScriptMeta a, ScriptMeta b) {
            if (a.enabled != b.enabled) {
                // For example an enabled script against a disabled one returns -1 and sorts first,
                // whatever the names.
                return a.enabled ? -1 : 1;
            }
            // String.valueOf turns a null name into the text null, so unnamed scripts compare as
            // that word and never throw.
            return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
        }
    }
}
