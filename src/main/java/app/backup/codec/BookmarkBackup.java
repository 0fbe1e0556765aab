/*
 * Saves every bookmark in the history repository as newline-separated JSON lines (title, url,
 * folder, order), Base64-encoded, and restores them. importData decodes the text, parses each line
 * with parseBookmark, gives each bookmark a distinct creation time, replaces the whole bookmark
 * set in one call and then sets flag 8 in DefaultFlags. On failure, export returns an empty string
 * and importData returns false.
 */
package app.backup.codec;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.config.HistoryItem;
import app.history.HistoryRepository;
import app.log.Logger;
import app.settings.store.DefaultFlags;
import app.ui.constants.Constants;

public class BookmarkBackup implements BackupCodec {

    public final HistoryRepository store;


    public BookmarkBackup(HistoryRepository store) {
        this.store = store;
    }

    @Override
    public String export() {
        StringBuilder builder = new StringBuilder();
        try {
            List<HistoryItem> list = store.getAll();
            JSONObject json = new JSONObject();
            // One JSONObject is reused. Each pass rewrites all four keys, and a null title or
            // folder removes that key, so no value carries over from the previous bookmark.
            for (HistoryItem item : list) {
                json.put("title", item.getTitle());
                json.put("url",item.getUrl());
                json.put("folder", item.folder);
                json.put("order", item.order);
                builder.append(json.toString());
                builder.append("\n");
            }
            // Trimming drops the final newline, so the last line ends without one.
            String text = builder.toString().trim();
            String base64String = new String(android.util.Base64.encode(text.getBytes(Constants.utf8), android.util.Base64.DEFAULT),Constants.utf8);
            return base64String;
        } catch (Exception e) {
            Logger.error(e);
        }
        return "";
    }

    @Override
    public boolean importData(String data) {
        // data must be non-null; an empty string is rejected before decoding.
        if (data.isEmpty()) {
            return false;
        }
        try {
            String text = new String(Base64.decode(data, Base64.DEFAULT),
                    Constants.charsetName);
            if (text.isEmpty()) {
                return false;
            }
            ArrayList<HistoryItem> bookmarks = new ArrayList<HistoryItem>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(text.getBytes(Constants.utf8)), Constants.utf8));
            String line;
            // The time is in seconds since the epoch and is bumped once per accepted bookmark, so
            // times stay distinct and follow file order. Starting at 1000, three bookmarks get
            // 1000, 1001 and 1002.
            long timestamp = System.currentTimeMillis()/1000;
            // Reading stops at the end of the text or at the first blank line; export never writes
            // blank lines between entries.
            while (!TextUtils.isEmpty((line = reader.readLine()))) {
                HistoryItem e = parseBookmark(line);
                if (e != null) {
                    e.createdAt = timestamp;
                    e.updatedAt = timestamp;
                    timestamp++;
                    bookmarks.add(e);
                }
            }
            reader.close();
            // The whole set is replaced even when no line parsed. The list passed is then empty,
            // and true is still returned.
            store.replaceBookmarks(bookmarks);
            DefaultFlags.getInstance().setFlag(8, true);
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Url and order are required; a missing title or folder is read as null. A missing url or
     * order, or a non-integer order returns null, and that line is skipped.
     */
    public final HistoryItem parseBookmark(final String line) {
        HistoryItem entry = null;
        try {
            JSONObject json = new JSONObject(line);
            final String title = json.isNull("title") ? null : json.getString("title");
            final String url = json.getString("url");
            final String folder = json.isNull("folder") ? null : json.getString("folder");
            final int order = json.getInt("order");

            entry = new HistoryItem(null,null);
            entry.title = title;
            entry.url = url;
            entry.folder = folder;
            entry.order = order;

        } catch (Exception e) {
            Logger.info(e);
            return null;
        }
        return entry;
    }

    @Override
    public String getKey() {
        return "bookmark";
    }
}
