/*
 * Backs up the settings as one Base64-encoded JSON object from exportSettings, passing
 * includeHidden through, and restores them with importSettings. A successful import sets flags 1
 * and 4 in DefaultFlags. On any failure, export returns an empty string and importData returns
 * false.
 */
package app.backup.codec;

import android.util.Base64;

import org.json.JSONObject;

import app.log.Logger;
import app.settings.store.DefaultFlags;
import app.settings.store.FlagSet;
import app.settings.store.SettingsAccessor;
import app.ui.constants.Constants;

public class SettingsBackup implements BackupCodec {

    public final SettingsAccessor settings;

    /**
     * Passed unchanged to exportSettings on each export; importData does not read it.
     */
    public final boolean includeHidden;

    public SettingsBackup(SettingsAccessor settings, boolean includeHidden) {
        this.settings = settings;
        this.includeHidden = includeHidden;
    }

    @Override
    public String export() {
        try {
            JSONObject json = settings.exportSettings(includeHidden);
            String text = json.toString().trim();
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
            String jsonText = new String(Base64.decode(data, Base64.DEFAULT), Constants.utf8);
            // check content
            if (!jsonText.isEmpty()) {
                // JSON that does not parse throws here, so importData returns false and sets no
                // flags.
                JSONObject o = new JSONObject(jsonText);
                settings.importSettings(o);
                FlagSet flags = DefaultFlags.getInstance();
                flags.setFlag(1, true);
                flags.setFlag(4, true);
                return true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    @Override
    public String getKey() {
        return "settings";
    }
}
