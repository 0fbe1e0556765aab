/*
 * Stores favorites as rows of the SQLite table favorites, using the database from the given
 * DatabaseHelper, and maps each row to a HistoryItem with id, URL, title and f_order. The f_order
 * column sets list order: getAll sorts by it, save places a new item after the highest value, and
 * move renumbers the rows from zero. save, saveAll and move each run in one transaction, so a
 * failure rolls back their changes. getAll, findByUrl, findById and search catch exceptions and
 * return an empty list or null instead.
 */
package app.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util2.BrowserUtils;
import app.database.DatabaseHelper;
import app.config.HistoryItem;

/**
 * The SQLite implementation of {@link FavoritesRepository}.
 */
public class FavoritesRepositoryImpl implements FavoritesRepository {
    /**
     * Methods ask this helper for the database on every call rather than keeping their own
     * reference.
     */
    public final DatabaseHelper source;

    public FavoritesRepositoryImpl(DatabaseHelper source) {
        this.source = source;
    }

    @Override
    public List<HistoryItem> getAll() {
        // Rows come back sorted by f_order ascending; if the query or a read throws, the rows read
        // so far are returned, which may be an empty list.
        List<HistoryItem> result = new ArrayList<>();
        try {
            Cursor c = source.getDatabase().query("favorites",
                    new String[]{"f_id", "f_url", "f_title", "f_order"},
                    null, null, null, null, "f_order");
            while (c.moveToNext()) {
                // Column indexes follow the projection above: 0 is id, 1 is url, 2 is title and 3
                // is order.
                HistoryItem h = new HistoryItem(c.getString(1), c.getString(2));
                h.id = c.getInt(0);
                h.order = c.getInt(3);
                result.add(h);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public HistoryItem findByUrl(String sourceRawUrl) {
        // Null, empty or blank input returns null without touching the database.
        if (sourceRawUrl == null || sourceRawUrl.trim().isEmpty()) {
            return null;
        }
        HistoryItem found = null;
        try {
            // Any form of the URL (with or without the trailing slash) finds the favorite.
            String[] variants = BrowserUtils.buildUrlVariants(sourceRawUrl.trim());
            // The variants are bound as parameters of an IN list sized to match them; limit 1 with
            // f_order sorting returns the lowest-ordered match when several variants are stored.
            Cursor c = source.getDatabase().query("favorites", new String[]{"f_id", "f_url", "f_title", "f_order"},
                    "f_url in " + BrowserUtils.buildPlaceholders(variants.length), variants, null, null, "f_order", "1");
            if (c.moveToNext()) {
                found = new HistoryItem(c.getString(1), c.getString(2));
                found.id = c.getInt(0);
                found.order = c.getInt(3);
            }
            c.close();
        } catch (Exception ignored) {
        }
        // Stays null when nothing matches or when the query throws.
        return found;
    }

    @Override
    public void deleteByUrls(String sourceRawUrl) {
        if (sourceRawUrl == null) {
            return;
        }
        String trimmed = sourceRawUrl.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        // No limit applies here, so every stored variant of the URL is removed in one statement;
        // exceptions reach the caller.
        String[] variants = BrowserUtils.buildUrlVariants(trimmed);
        source.getDatabase().delete(
                "favorites",
                "f_url in " + BrowserUtils.buildPlaceholders(variants.length),
                variants);
    }

    @Override
    public int save(HistoryItem favoriteItem) {
        // Returns -1 without writing when the item or its URL is missing.
        if (favoriteItem == null || favoriteItem.isUrlEmpty()) {
            return -1;
        }

        int ret = -1;
        long createdAt = 0L;
        ContentValues values = null;
        // An id of zero or less marks an item not yet stored; a positive id is updated in place.
        boolean isNew = favoriteItem.id <= 0;
        SQLiteDatabase db = source.getDatabase();
        try {
            try {
                db.beginTransaction();
                if (isNew) {
                    // Removing rows with the same exact URL first keeps a re-added favorite from
                    // appearing twice; the insert below then gives it a fresh id.
                    db.delete("favorites", "f_url = ?", new String[]{favoriteItem.getUrl()});
                }

                int favOrder = favoriteItem.order;
                // Only a new item with order -1 gets a computed order; an existing item keeps the
                // order it carries.
                if (isNew && favOrder == -1) {
                    // a new item without an order goes after the highest existing order
                    Cursor c = null;
                    try {
                        c = db.rawQuery("select max(f_order) from favorites", null);
                        if (c.moveToNext()) {
                            // Example: with highest stored order 4 the new item gets 5; if the
                            // lookup throws, favOrder stays -1 and is written as is.
                            favOrder = c.getInt(0) + 1;
                        }
                        c.close();
                    } catch (Exception e) {
                        if (c != null) {
                            try {
                                c.close();
                            } catch (Exception ignored) {
                            }
                        }
                        e.printStackTrace();
                    }
                }

                values = new ContentValues();
                values.put("f_url", favoriteItem.getUrl());
                values.put("f_title", favoriteItem.getTitle());
                values.put("f_order", favOrder);
                // Timestamps are stored in whole seconds since the epoch.
                createdAt = System.currentTimeMillis() / 1000;
                values.put("updated_at", createdAt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An update leaves created_at untouched and returns the caller's id rather than a row
            // count.
            if (!isNew) {
                db.update("favorites", values, "f_id = ?", new String[]{String.valueOf(favoriteItem.id)});
                db.setTransactionSuccessful();
                return favoriteItem.id;
            }

            // A new row gets created_at equal to its updated_at.
            values.put("created_at", createdAt);

            // SQLiteDatabase.insert returns the new row id, or -1 on failure; the id is narrowed
            // to int.
            ret = (int) db.insert("favorites", null, values);
            db.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached, ending the transaction rolls back the
            // delete and the write.
            db.endTransaction();
        }

        return ret;
    }

    @Override
    public void saveAll(List<HistoryItem> items) {
        SQLiteDatabase db = source.getDatabase();
        try {
            db.beginTransaction();
            // Each item replaces any row with the same exact URL and keeps its own order value; no
            // timestamps are written, and the insert assigns new ids.
            for (HistoryItem item : items) {
                db.delete("favorites", "f_url = ?", new String[]{item.getUrl()});
                ContentValues values = new ContentValues();
                values.put("f_url", item.getUrl());
                values.put("f_title", item.getTitle());
                values.put("f_order", item.order);
                db.insert("favorites", null, values);
            }
            // Any exception thrown in the loop skips this call, so the finally block rolls back
            // the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public HistoryItem findById(int id) {
        // Negative ids return null; zero is still looked up.
        if (id < 0) {
            return null;
        }
        Cursor cursor;
        try {
            cursor = source.getDatabase().query("favorites",
                    new String[]{"f_url", "f_title", "f_order"},
                    "f_id = ?", new String[]{String.valueOf(id)},
                    null, null, null, "1");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        HistoryItem result = null;
        try {
            if (cursor.moveToNext()) {
                // The id comes from the argument because the projection leaves f_id out; here
                // column 0 is url, 1 is title and 2 is order.
                HistoryItem h = new HistoryItem(null, null);
                h.id = id;
                h.url = cursor.getString(0);
                h.title = cursor.getString(1);
                h.order = cursor.getInt(2);
                result = h;
            }
            cursor.close();
        } catch (Throwable readError) {
            // read failures are ignored and yield no item
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }

        // Null when no row matches or when the query or the read fails.
        return result;
    }

    @Override
    public void deleteById(int id) {
        // Removes rows whose f_id equals the given id; exceptions reach the caller.
        source.getDatabase().delete("favorites", "f_id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public List<HistoryItem> search(String query, int limit) {
        List<HistoryItem> result = new ArrayList<>();
        if (query == null) {
            return result;
        }
        query = query.trim();
        if (query.isEmpty()) {
            return result;
        }
        String schQuery = "%_" + query + "%";
        try {
            // Newest ids come first; a limit of zero or less drops the limit clause.
            Cursor cursor = source.getDatabase().query("favorites",
                    new String[]{"f_id", "f_url", "f_title"},
                    "f_url like ? or f_title like ? or f_title like ?",
                    new String[]{schQuery, schQuery, query + "%"},
                    null, null, "f_id desc", limit <= 0 ? null : String.valueOf(limit));
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String url = cursor.getString(1);
                String title = cursor.getString(2);
                // Results carry only id, URL and title; f_order is not read.
                HistoryItem item = new HistoryItem(null, null);
                item.id = id;
                item.url = url;
                item.title = title;
                result.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void move(int fromIndex, int toIndex) {
        // Indexes are positions in getAll's result, which is sorted by f_order.
        List<HistoryItem> list = getAll();
        SQLiteDatabase db = source.getDatabase();
        try {
            // Adjacent swaps carry the moved item to its target and slide the items between one
            // step. Example: [A,B,C,D] with fromIndex 0 and toIndex 2 becomes [B,A,C,D], then
            // [B,C,A,D].
            if (toIndex > fromIndex) {
                while (fromIndex < toIndex) {
                    Collections.swap(list, fromIndex, ++fromIndex);
                }
            } else {
                while (fromIndex > toIndex) {
                    Collections.swap(list, fromIndex, --fromIndex);
                }
            }
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // Every row in the list is rewritten with its position as f_order, so orders become 0
            // to size-1 with no gaps; one ContentValues is reused since only f_order changes.
            for (int j = 0; j < list.size(); j++) {
                values.put("f_order", j);
                db.update("favorites", values, "f_id = ?", new String[] { String.valueOf(list.get(j).id) });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
