/*
 * Backs up the records of the repository's key-value data store as a Base64-encoded JSON array and
 * restores them. export tags the record whose id matches the settings' active id with flag 1.
 * importData clears that tag, inserts the tagged record again when its type is 1 and makes the new
 * id active. It then replaces all records with the parsed list and returns that result.
 */
package app.backup.codec;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import app.history.HistoryRepository;
import app.log.Logger;
import app.settings.db.SettingsData;
import app.settings.store.SettingsAccessor;
import app.ui.constants.Constants;

public class KvDataBackup implements BackupCodec {
    public final HistoryRepository store;
    public final SettingsAccessor settings;

    public KvDataBackup(HistoryRepository store, SettingsAccessor settings) {
        this.store = store;
        this.settings = settings;
    }

    @Override
    public String export() {
        try {
            int activeId = settings.getActiveId();
            List<SettingsData> items = store.getKvDataStore().getAll();
            JSONArray arr = new JSONArray();
            for (SettingsData data : items) {
                // Only the active record gets flag 1; the others keep the flag they already had.
                // With active id 5, the record with id 5 goes out with flag 1.
                if (data.id == activeId) {
                    data.flag = 1;
                }
                arr.put(data.toJson());
            }

            String text = arr.toString().trim();
            String base64String = new String(Base64.encode(text.getBytes(Constants.utf8), Base64.DEFAULT),Constants.utf8);
            return base64String;

        } catch (Exception e) {
            Logger.error(e);
        }
        return "";
    }

    @Override
    public boolean importData(String data) {
        try {
            String jsonText = new String(Base64.decode(data, Base64.DEFAULT), Constants.charsetName);
            JSONArray arr = new JSONArray(jsonText);
            ArrayList<SettingsData> list = new ArrayList<>();
            int size = arr.length();
            for (int i = 0; i < size; i++) {
                SettingsData item = SettingsData.fromJson(arr.getJSONObject(i));
                if (item != null) {
                    // The tag is cleared before the record is stored, so flag 1 marks the active
                    // record only inside a backup.
                    if (item.flag == 1) {
                        item.flag = 0;
                        if (item.type == 1) {
                            // The insert runs before replaceAll and yields the id to make active,
                            // for example 12. An id of 0 or less leaves the active id unchanged.
                            int id = store.getKvDataStore().insert(item);
                            if (id > 0) {
                                settings.setActiveId(id);
                            }
                        }
                    }
                    // Every parsed record goes into the list, tagged or not; records that fromJson
                    // cannot read are skipped.
                    list.add(item);
                }
            }
            return store.getKvDataStore().replaceAll(list);
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    @Override
    public String getKey() {
        return "kvdata";
    }
}
