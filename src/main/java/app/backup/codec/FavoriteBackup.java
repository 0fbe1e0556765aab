/*
 * Saves favorites as newline-separated JSON lines holding title, url and order, Base64-encoded,
 * and restores them. export reads from PageHtml's bookmark store, while importData writes through
 * the history repository held here. importData parses each line with parseFavorite, replaces all
 * favorites at once, then sets flag 1 in DefaultFlags. On failure, export returns an empty string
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
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.ui.constants.Constants;

public class FavoriteBackup implements BackupCodec {

    /**
     * Read only by importData; export takes its favorites from PageHtml instead.
     */
    public final HistoryRepository store;

    public FavoriteBackup(HistoryRepository store) {
        this.store = store;
    }

    @Override
    public String export() {
        StringBuilder builder = new StringBuilder();
        try {
            List<HistoryItem> list = PageHtml.getBookmarkStore().getFavorites();
            // One object is reused, and all three keys are rewritten on each pass.
            JSONObject json = new JSONObject();
            for(HistoryItem item : list) {
                json.put("title", item.getTitle());
                json.put("url", item.getUrl());
                json.put("order", item.order);
                builder.append(json);
                builder.append("\n");
            }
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
        try {
            String text = new String(Base64.decode(data, Base64.DEFAULT),
                    Constants.charsetName);
            // An empty decoded text returns false and leaves the stored favorites untouched.
            if (!TextUtils.isEmpty(text)) {
                ArrayList<HistoryItem> list = new ArrayList<HistoryItem>();
                BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(text.getBytes(Constants.utf8)), Constants.utf8));
                String line;
                // Reading ends at the end of the text or at the first blank line.
                while (!TextUtils.isEmpty(line = reader.readLine())) {
                    HistoryItem e = parseFavorite(line);
                    if (e != null) {
                        list.add(e);
                    }
                }
                reader.close();
                // Lines that fail to parse are dropped. The favorites are replaced even if none
                // parsed, and true is returned.
                store.replaceFavorites(list);
                {
                    DefaultFlags.getInstance().setFlag(1, true);
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Returns null for a null or empty line, or when title, url or order is missing or order is
     * not an integer. Unlike bookmarks, no folder is read.
     */
    public final HistoryItem parseFavorite(final String line) {
        HistoryItem entry = null;
        if (line != null && !line.isEmpty()) {
            try {
                JSONObject json = new JSONObject(line);
                final String title = json.getString("title");
                final String url = json.getString("url");
                final int order = json.getInt("order");

                entry = new HistoryItem(null,null);
                entry.title = title;
                entry.url = url;
                entry.order = order;
            } catch (Exception e) {
                Logger.info(e);
                return null;
            }
        }
        return entry;
    }

    @Override
    public String getKey() {
        return "favorite";
    }
}
