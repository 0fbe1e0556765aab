/*
 * Stores browser bookmarks as rows of one SQLite table reached through the DatabaseHelper, each
 * holding a url, title, folder name and a clickTimes value that serves as the bookmark's position
 * within its folder. Folders exist only as values in the folder column: the empty string is the
 * root, listFolders derives the folder set from the rows, and moveFolder and deleteFolder rewrite
 * or remove every row sharing a name. Every query that builds HistoryItem objects goes through
 * readBookmark, which reads columns by index and so depends on the order of the columns array.
 * Many methods log and swallow exceptions instead of propagating them.
 */
package app.bookmark.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.HistoryItem;
import app.database.DatabaseHelper;
import app.util.StringUtils;
import app.util2.BrowserUtils;

public class BookmarkDao implements BookmarkStore {

    /**
     * saveBookmark, moveFolder, saveAll and listFolders spell the table name as a literal instead
     * of using this constant, so a rename must touch both.
     */
    private static final String TABLE = "bookmarks";

    /**
     * The order is load-bearing: readBookmark reads index 0 as id through index 6 as created_at,
     * so inserting or reordering entries shifts every field it reads.
     */
    public static final String[] columns = {
        "id",
        "url",
        "title",
        "folder",
        "clickTimes",
        "updated_at",
        "created_at",
    };

    public final DatabaseHelper dbHelper;

    public BookmarkDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public List<HistoryItem> listEntries(String parentFolder) {
        List<HistoryItem> data = new ArrayList<>();
        if (parentFolder == null || parentFolder.isEmpty()) {
            for (String folder : listFolders()) {
                data.add(
                    new HistoryItem(
                        StringUtils.newBuilder(
                            "folder://"
                        ).append(BrowserUtils.urlEncode(folder)).toString(),
                        folder
                    )
                );
            }
        } else {
            data.add(new HistoryItem("folder://", "..."));
        }
        // listByFolder maps null or blank to the root value '', so at the top level this appends
        // the bookmarks that have no folder.
        data.addAll(listByFolder(parentFolder));
        return data;
    }

    /**
     * Matches any of the url variants BrowserUtils derives from the input; returns null for a null
     * or empty url, when nothing matches, or when the query fails.
     */
    @Override
    public HistoryItem findByUrl(String url) {
        HistoryItem d = null;
        if (url != null && !url.isEmpty()) {
            String[] urls = BrowserUtils.buildUrlVariants(url);
            try {
                // One "?" is generated per variant so each binds to an element of urls, and the
                // trailing "1" is the LIMIT, so only the first matching row is read.
                Cursor c = dbHelper
                    .getDatabase()
                    .query(
                        TABLE,
                        columns,
                        "url in " + BrowserUtils.buildPlaceholders(urls.length),
                        urls,
                        null,
                        null,
                        null,
                        "1"
                    );
                if (c.moveToNext()) {
                    d = readBookmark(c);
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    /**
     * Returns every row in no specified order.
     */
    @Override
    public List<HistoryItem> listAll() {
        List<HistoryItem> data = new ArrayList<>();
        try {
            Cursor c = dbHelper
                .getDatabase()
                .query(TABLE, columns, null, null, null, null, null);
            while (c.moveToNext()) {
                HistoryItem item = readBookmark(c);
                if (item != null) {
                    data.add(item);
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Replaces any row with the same url by delete then insert, so a re-saved bookmark gets a new
     * id; returns that id, or -1 for a null item, an empty url or a failed save.
     */
    @Override
    public int saveBookmark(HistoryItem item) {
        if (item == null || item.isUrlEmpty()) {
            return -1;
        }
        int lastId = -1;
        SQLiteDatabase db = dbHelper.getDatabase();
        try {
            // Delete and insert share one transaction; the finally block's endTransaction rolls
            // both back unless setTransactionSuccessful was reached, so a failure never leaves the
            // old row deleted.
            db.beginTransaction();
            db.delete("bookmarks", "url = ?", new String[] { item.getUrl() });
            int order = 0;
            Cursor c = null;
            try {
                // The maximum is taken over the whole table, not the item's folder, so the new
                // bookmark sorts after all existing ones: a highest clickTimes of 7 gives order 8.
                c =
                    db.rawQuery("select max(clickTimes) from bookmarks", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (c.moveToNext()) {
                    order = c.getInt(0) + 1;
                }
                c.close();
                ContentValues values = new ContentValues();
                values.put("url", item.getUrl());
                values.put("title", item.getTitle());
                values.put("folder", item.folder);
                values.put("clickTimes", order);
                values.put("updated_at", item.updatedAt);
                values.put("created_at", item.createdAt);
                lastId = (int) db.insert("bookmarks", null, values);
                db.setTransactionSuccessful();
            } catch (Throwable th) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Throwable th2) {
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return lastId;
    }

    /**
     * Rewrites the folder of every row in oldFolder, outside any transaction; database exceptions
     * reach the caller.
     */
    @Override
    public void moveFolder(String oldFolder, String newFolder) {
        ContentValues values = new ContentValues();
        values.put("folder", newFolder);
        dbHelper
            .getDatabase()
            .update("bookmarks", values, "folder = ?", new String[] {
                    oldFolder,
                });
    }

    /**
     * Items with a positive id are updated in place by id and keep their timestamps; the rest
     * replace any row with the same url. Returns the list size only when the whole batch commits,
     * otherwise 0 with all changes rolled back, including for a null list or item.
     */
    @Override
    public int saveAll(List<HistoryItem> bookmarks) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (HistoryItem item : bookmarks) {
                if (item.id > 0) {
                    // The ContentValues object is reused, so clear() keeps updated_at and
                    // created_at from an earlier insert from leaking into this update.
                    values.clear();
                    values.put("url", item.getUrl());
                    values.put("title", item.getTitle());
                    values.put("folder", item.folder);
                    values.put("clickTimes", item.order);
                    db.update(
                        "bookmarks",
                        values,
                        "id = ?",
                        new String[] { String.valueOf(item.id) }
                    );
                } else {
                    db.delete(
                        "bookmarks",
                        "url = ?",
                        new String[] { item.getUrl() }
                    );
                    values.clear();
                    values.put("url", item.getUrl());
                    values.put("title", item.getTitle());
                    values.put("folder", item.folder);
                    values.put("clickTimes", item.order);
                    values.put("updated_at", item.updatedAt);
                    values.put("created_at", item.createdAt);
                    db.insert("bookmarks", null, values);
                }
            }
            db.setTransactionSuccessful();
            count = bookmarks.size();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Moves one item within the folder's clickTimes order and rewrites clickTimes for the whole
     * folder; equal indices or an index at or past the size return false without writing.
     */
    @Override
    public boolean reorder(String folder, int fromIndex, int toIndex) {
        boolean moved = false;
        if (fromIndex != toIndex) {
            List<HistoryItem> data = listByFolder(folder);
            int size = data.size();
            if (fromIndex < size && toIndex < size) {
                SQLiteDatabase db = dbHelper.getDatabase();
                try {
                    // Adjacent swaps shift the moved item one step at a time and keep the others
                    // in order: [A,B,C,D] from 1 to 3 becomes [A,C,D,B], and from 3 to 1 becomes
                    // [A,D,B,C].
                    int i = fromIndex;
                    if (toIndex > fromIndex) {
                        while (i < toIndex) {
                            Collections.swap(data, i, i + 1);
                            i++;
                        }
                    } else {
                        while (i > toIndex) {
                            Collections.swap(data, i, i - 1);
                            i--;
                        }
                    }
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    // Each row's clickTimes becomes its list position, so values are dense from 0
                    // afterwards and the next listByFolder returns the new order.
                    for (int j = 0; j < size; j++) {
                        values.put("clickTimes", j);
                        db.update(
                            TABLE,
                            values,
                            "id = ?",
                            new String[] { String.valueOf(data.get(j).id) }
                        );
                    }
                    if (size > 0) {
                        moved = true;
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }
        return moved;
    }

    /**
     * True when at least one row had that id; exceptions are not caught here.
     */
    @Override
    public boolean deleteById(int id) {
        int count = dbHelper
            .getDatabase()
            .delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
        return count > 0;
    }

    /**
     * A negative id gives null, but a missing row or failed query gives an empty HistoryItem built
     * from null arguments, so callers cannot treat null as the only not-found result.
     */
    @Override
    public HistoryItem findById(int id) {
        if (id < 0) {
            return null;
        }
        HistoryItem d = new HistoryItem(null, null);
        try {
            Cursor c = dbHelper
                .getDatabase()
                .query(
                    TABLE,
                    columns,
                    "id = ?",
                    new String[] { String.valueOf(id) },
                    null,
                    null,
                    null,
                    null
                );
            if (c.moveToNext()) {
                d = readBookmark(c);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * A folder appears only while it holds bookmarks; the where clause excludes the root value ''
     * and, by SQL comparison rules, NULL folders.
     */
    @Override
    public List<String> listFolders() {
        List<String> data = new ArrayList<>();
        try {
            Cursor c = dbHelper
                .getDatabase()
                .rawQuery(
                    "select distinct folder from bookmarks where folder != ''",
                    null
                );
            while (c.moveToNext()) {
                data.add(c.getString(0));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * A null or blank keyword returns an empty list without querying; results run newest id first,
     * capped at limit only when it is positive.
     */
    @Override
    public List<HistoryItem> search(
        String keyword,
        String excludeFolder,
        int limit
    ) {
        List<HistoryItem> data = new ArrayList<>();
        if (keyword != null) {
            keyword = keyword.trim();
            if (!keyword.isEmpty()) {
                // like is matched against url and title, matchStart only against title; both are
                // bound as arguments, so the keyword never enters the SQL text.
                String like = StringUtils.wrap("%_", keyword, "%");
                String matchStart = StringUtils.appendSuffix(
                    keyword,
                    "%"
                );
                String where;
                String[] args;
                // A non-empty excludeFolder restricts matches to rows in that folder; the
                // parentheses make the folder test apply to all three alternatives.
                if (excludeFolder != null && !excludeFolder.isEmpty()) {
                    where =
                        "folder = ? and (url like ? or title like ? or title like ?)";
                    args =
                        new String[] {
                            excludeFolder,
                            like,
                            like,
                            matchStart,
                        };
                } else {
                    where =
                        "url like ? or title like ? or title like ?";
                    args = new String[] { like, like, matchStart };
                }
                String limitStr =
                    limit > 0 ? String.valueOf(limit) : null;
                try {
                    Cursor c = dbHelper
                        .getDatabase()
                        .query(
                            TABLE,
                            columns,
                            where,
                            args,
                            null,
                            null,
                            "id desc",
                            limitStr
                        );
                    while (c.moveToNext()) {
                        HistoryItem item = readBookmark(c);
                        if (item != null) {
                            data.add(item);
                        }
                    }
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * The empty-name check keeps this from deleting every root bookmark.
     */
    @Override
    public boolean deleteFolder(String folder) {
        if (folder == null || folder.isEmpty()) {
            return false;
        }
        int count = dbHelper
            .getDatabase()
            .delete(TABLE, "folder = ?", new String[] { folder });
        return count > 0;
    }

    /**
     * The caller chooses the columns and must close the returned cursor; this parameter hides the
     * static columns field, so readBookmark misreads rows queried in another column order.
     */
    @Override
    public Cursor query2(
        String[] columns,
        String selection,
        String[] selectionArgs,
        String orderBy
    ) {
        return dbHelper
            .getDatabase()
            .query(
                TABLE,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                orderBy
            );
    }

    /**
     * Overwrites url, title and folder, writing null arguments as NULL, and sets updated_at in
     * whole seconds; false for ids of 0 or below, no matching row, or an error.
     */
    @Override
    public boolean update2(
        int id,
        String newUrl,
        String newTitle,
        String newFolder
    ) {
        if (id <= 0) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("url", newUrl);
            values.put("title", newTitle);
            values.put("folder", newFolder);
            values.put(
                "updated_at",
                System.currentTimeMillis() / 1000
            );
            int count = db.update(
                TABLE,
                values,
                "id = ?",
                new String[] { String.valueOf(id) }
            );
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes every row matching any variant of the trimmed url; null or blank input returns
     * false.
     */
    @Override
    public boolean deleteByUrls(String url) {
        if (url == null) {
            return false;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return false;
        }
        String[] urls = BrowserUtils.buildUrlVariants(trimmed);
        int deleted = dbHelper
            .getDatabase()
            .delete(
                TABLE,
                StringUtils.newBuilder("url in ").append(
                    BrowserUtils.buildPlaceholders(urls.length)
                ).toString(),
                urls
            );
        return deleted > 0;
    }

    /**
     * Sorting by clickTimes returns bookmarks in the position order that reorder and saveBookmark
     * maintain; a null or blank folder selects the root, stored as ''.
     */
    public List<HistoryItem> listByFolder(String folder) {
        if (folder == null || folder.trim().isEmpty()) {
            folder = "";
        }
        List<HistoryItem> data = new ArrayList<>();
        try {
            Cursor c = dbHelper
                .getDatabase()
                .query(
                    TABLE,
                    columns,
                    "folder = ?",
                    new String[] { folder },
                    null,
                    null,
                    "clickTimes"
                );
            while (c.moveToNext()) {
                HistoryItem item = readBookmark(c);
                if (item != null) {
                    data.add(item);
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads by column index, so the cursor must come from a query using the columns array in its
     * order; it never returns null.
     */
    public final HistoryItem readBookmark(Cursor c) {
        HistoryItem item = new HistoryItem(null, null);
        item.id = c.getInt(0);
        item.url = c.getString(1);
        item.title = c.getString(2);
        item.folder = c.getString(3);
        item.order = c.getInt(4);
        item.updatedAt = c.getLong(5);
        item.createdAt = c.getLong(6);
        return item;
    }
}
