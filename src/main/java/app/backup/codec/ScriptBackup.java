/*
 * Backs up user scripts as Base64-encoded JSON lines and restores them. export walks the script
 * database's snapshot in reverse, writing each script's id, enabled state, download URL and code
 * under "codeV2". importData accepts that form and two line forms without codeV2. It turns the
 * older forms into ScriptEntry objects through PageHtml.buildScriptEntries, gives every entry a
 * fresh timestamp and passes the list to PageHtml.syncScripts. export and toJson cast scriptStore
 * to ScriptDatabase, so it must be one.
 */
package app.backup.codec;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.config.AddonItem;
import app.log.Logger;
import app.net.PageHtml;
import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import app.ui.constants.Constants;

public class ScriptBackup implements BackupCodec {
    public final DataStore scriptStore;
    /**
     * When true, export returns an empty string without reading the store; importData ignores it.
     */
    public final boolean disabled;
    public ScriptBackup(DataStore scriptStore, boolean disabled) {
        this.scriptStore = scriptStore;
        this.disabled = disabled;
    }

    @Override
    public String export() {
        String base64String = "";
        if (disabled) {
            return base64String;
        }

        StringBuilder builder = new StringBuilder();
        try {
            List<ScriptMeta> list = ((ScriptDatabase) scriptStore).snapshot();
            // The snapshot is reversed before writing, so lines appear in the opposite order, and
            // import stamps the times in that line order.
            Collections.reverse(list);
            for(ScriptMeta item : list) {
                JSONObject json = toJson(item);
                if (json != null) {
                    Logger.debug("append script: %s", json);
                    builder.append(json);
                    builder.append("\n");
                }
            }
            String text = builder.toString().trim();
            base64String = new String(android.util.Base64.encode(text.getBytes(Constants.utf8), android.util.Base64.DEFAULT),Constants.utf8);
        } catch (Exception ex) {
            // Any failure, including a store that is not a ScriptDatabase, leaves the empty string
            // as the result.
            Logger.error(ex);
        }
        return base64String;
    }


    @Override
    public boolean importData(String data) {
        try {
            String text = new String(Base64.decode(data, Base64.DEFAULT),
                    Constants.charsetName);
            if (!text.isEmpty()) {
                ArrayList<AddonItem> list = new ArrayList<AddonItem>();
                ArrayList<ScriptEntry> jsList = new ArrayList<>();
                BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(text.getBytes(Constants.utf8)), Constants.utf8));
                String line;
                boolean old = false;
                while (!TextUtils.isEmpty(line = reader.readLine())) {
                    // A line that is not JSON throws and fails the whole import, so nothing is
                    // synced.
                    JSONObject json = new JSONObject(line);
                    // new format: ScriptEntry
                    if (json.has("codeV2")) {
                        ScriptEntry e = parseScript(json);
                        if (e != null) {
                            jsList.add(e);
                        }
                        continue;
                    }
                    // Once any line without codeV2 holds "code", that line and every later line
                    // without codeV2 are read as AddonItem JSON.
                    if (!old && json.has("code")) {
                        old = true;
                    }
                    if (old) {
                        AddonItem e = AddonItem.fromJson(json);
                        if (!e.isBlank()) {
                            list.add(e);
                        }
                    } else {
                        // Before that switch, a line is a map from URL to code text, and each key
                        // gives one AddonItem. A non-string value throws and fails the import.
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            AddonItem item = new AddonItem();
                            item.setUrl(it.next());
                            item.code = (String) json.get(item.url);
                            list.add(item);
                        }
                    }
                }
                reader.close();
                // The entries built from older lines are appended after all codeV2 entries,
                // wherever they stood in the text.
                List<ScriptEntry> entryList = PageHtml.buildScriptEntries(list);
                if (entryList != null) {
                    jsList.addAll(entryList);
                }
                // Each entry starts 8 ms after the one before. With three entries at time t, they
                // get t, t+8 and t+16 for both createdAt and lastUpdatedAt.
                long timeBase = System.currentTimeMillis();
                for (ScriptEntry entry : jsList) {
                    entry.meta.createdAt = timeBase;
                    entry.meta.lastUpdatedAt = timeBase;
                    timeBase += 8;
                }

                // True is returned after the sync, even when no line produced an entry.
                PageHtml.syncScripts(scriptStore, jsList);
                return true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public final ScriptEntry parseScript(JSONObject json) {
        // An empty object yields null; missing keys read as false or as the empty string.
        if (json.length() == 0) {
            return null;
        }
        boolean enabled = json.optBoolean("enabled");
        String downloadUrl = json.optString("url");
        String code = json.optString("codeV2");
        String id = json.optString("scriptId");
        ScriptEntry entry = ScriptEntry.parse(code, downloadUrl);
        if (entry != null) {
            // An empty scriptId keeps whatever id ScriptEntry.parse assigned.
            if (!(id == null || id.isEmpty())) {
                entry.content.scriptId = id;
            }
            // The enabled state is copied to both the meta and the content.
            entry.meta.enabled = enabled;
            entry.content.enabled = enabled;
        }
        return entry;
    }

    /**
     * If a put throws, null is returned and the script is not exported.
     */
    public final JSONObject toJson(final ScriptMeta item) {
        JSONObject json = null;
        if (item != null) {
            json = new JSONObject();
            try {
                // Both lookups, the script id here and the code below, use the meta's id.
                json.put("scriptId", ((ScriptDatabase) scriptStore).getScriptId(item.id));
                json.put("enabled", item.enabled);
                json.put("url", item.downloadUrl);
                json.put("codeV2", ((ScriptDatabase) scriptStore).findContent(item.id));
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
        }
        return json;
    }

    @Override
    public String getKey() {
        return "other";
    }
}
