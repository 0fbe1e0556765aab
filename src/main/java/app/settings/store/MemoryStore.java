/*
 * Holds settings in memory only, so nothing survives the process. Each put ignores a null or empty
 * key, and each get returns the default when the key is null, empty, never set, evicted or holds
 * another type, so putInt followed by getLong reads the default.
 */
package app.settings.store;

import androidx.collection.LruCache;

public class MemoryStore  implements Store{
    /**
     * At most 32 entries, since LruCache counts each entry as size 1 by default; writing a 33rd
     * key evicts the least recently used one.
     */
    public final LruCache<String, Object> map = new LruCache<>(32);

    @Override
    public void putBoolean(String key, boolean value){
        if (key == null || key.isEmpty()) {
            return;
        }
        this.map.put(key, value);
    }

    @Override
    public void putString(String key, String value){
        if (key == null || key.isEmpty()) {
            return;
        }
        if (value == null) {
            // LruCache refuses null values, so a Tombstone stands for a string set to null.
            this.map.put(key, Tombstone.INSTANCE);
        } else {
            this.map.put(key, value);
        }
    }

    @Override
    public void putLong(String key, long value){
        if (key == null || key.isEmpty()) {
            return;
        }
        this.map.put(key, value);
    }

    @Override
    public void putInt(String key, int value){
        if (key == null || key.isEmpty()) {
            return;
        }
        this.map.put(key, value);
    }

    @Override
    public int getInt(String key, int defaultValue){
        if (key != null) {
            if (!key.isEmpty()) {
                Object item = this.map.get(key);
                if (item instanceof Integer) {
                    return ((Integer) item);
                }
            }
        }
        return defaultValue;
    }
    @Override
    public long getLong(String key, long defaultValue){
        if (key != null) {
            if (!key.isEmpty()) {
                Object item = this.map.get(key);
                if (item instanceof Long) {
                    return ((Long) item);
                }
            }
        }
        return defaultValue;
    }
    @Override
    public boolean getBoolean(String key, boolean defaultValue){
        if (key != null) {
            if (!key.isEmpty()) {
                Object item = this.map.get(key);
                if (item instanceof Boolean) {
                    return ((Boolean) item);
                }
            }
        }
        return defaultValue;
    }
    @Override
    public String getString(String key, String defaultValue){
        if (key != null) {
            if (!key.isEmpty()) {
                Object item = this.map.get(key);
                if (item instanceof String) {
                    return ((String) item);
                } else if (item instanceof Tombstone) {
                    return null;
                }
            }
        }
        return defaultValue;
    }

    @Override
    public boolean contains(String key){
        // A Tombstone counts as present; the lookup also marks the key as recently used.
        return key != null && !key.isEmpty() && this.map.get(key) != null;
    }
}
