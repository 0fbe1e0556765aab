/*
 * Keeps settings in the private SharedPreferences file named settings, opened through the
 * application context. Writes ignore a null or empty key, and reads answer such a key with the
 * default.
 */
package app.settings.store;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore  implements PrefsStore{
    public final SharedPreferences prefs;

    public SharedPrefsStore(Context applicationContext) {
        this.prefs = applicationContext.getApplicationContext()
                .getSharedPreferences("settings", 0);
    }

    @Override
    public void putBoolean(String key, boolean value){
        if(key == null || key.isEmpty()){
            return;
        }
        // Each write opens its own editor; apply updates memory at once and saves to disk in the
        // background without reporting failure.
        this.prefs.edit().putBoolean(key,value).apply();
    }

    @Override
    public void putString(String key, String value){
        if (key == null || key.isEmpty()) {
            return;
        }
        // A null value removes the key, so a later getString returns the default, not null as
        // MemoryStore would.
        this.prefs.edit().putString(key, value).apply();
    }

    @Override
    public void putLong(String key, long value){
        if (key == null || key.isEmpty()) {
            return;
        }
        this.prefs.edit().putLong(key, value).apply();
    }

    @Override
    public void putInt(String key, int value){
        if (key == null || key.isEmpty()) {
            return;
        }
        this.prefs.edit().putInt(key, value).apply();
    }

    @Override
    public int getInt(String key, int defaultValue){
        // A key stored with another type makes SharedPreferences throw ClassCastException rather
        // than return the default.
        return key != null && !key.isEmpty() ? this.prefs.getInt(key, defaultValue) : defaultValue;
    }
    @Override
    public long getLong(String key, long defaultValue){
        return key != null && !key.isEmpty() ? this.prefs.getLong(key, defaultValue) : defaultValue;
    }
    @Override
    public boolean getBoolean(String key, boolean defaultValue){
        return key != null && !key.isEmpty() ? this.prefs.getBoolean(key, defaultValue) : defaultValue;
    }
    @Override
    public String getString(String key, String defaultValue){
        return key != null && !key.isEmpty() ? this.prefs.getString(key, defaultValue) : defaultValue;
    }
    @Override
    public boolean contains(String key){
        return key != null && !key.isEmpty() && this.prefs.contains(key);
    }
}
