/*
 * Backs up the repository's conf map as one JSON object keyed by the map's keys, each value
 * holding that entry's own JSON form, Base64-encoded. importData rebuilds a map from that object
 * through CacheEntry.fromJson and hands it to replaceConf, whose result it returns. On failure,
 * export returns null and importData returns false.
 */
package app.backup.codec;

import android.util.Base64;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.config.CacheEntry;
import app.history.HistoryRepository;
import app.log.Logger;
import app.ui.constants.Constants;

public class ConfBackup implements BackupCodec {

    public final HistoryRepository store;


    public ConfBackup(HistoryRepository store) {
        this.store = store;
    }

    @Override
    public String export() {
        try {
            HashMap<String, CacheEntry> conf = store.getConfMap();
            JSONObject json = new JSONObject();
            for (Map.Entry<String, CacheEntry> entry : conf.entrySet()) {
                // Null or empty keys are left out. Every other entry's value must be non-null, or
                // the whole export fails and returns null.
                if (entry.getKey() != null && !entry.getKey().isEmpty()) {
                    json.put(entry.getKey(), entry.getValue().toJson());
                }
            }
            String text = json.toString().trim();
            String base64String = new String(Base64.encode(text.getBytes(Constants.utf8), Base64.DEFAULT),Constants.utf8);
            return base64String;

        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    @Override
    public boolean importData(String data) {
        try {
            String jsonText = new String(Base64.decode(data, Base64.DEFAULT), Constants.charsetName);
            JSONObject obj = new JSONObject(jsonText);
            Iterator<String> iter = obj.keys();
            HashMap<String, CacheEntry> conf = new HashMap<>();
            while (iter.hasNext()) {
                String key = iter.next();
                // optString turns each value into text, so a nested object reaches fromJson as its
                // JSON string.
                conf.put(key, CacheEntry.fromJson(obj.optString(key)));
            }
            return store.replaceConf(conf);

        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }
    @Override
    public String getKey() {
        return "conf";
    }
}
