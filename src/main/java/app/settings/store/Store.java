/*
 * Typed reads and writes by string key; MemoryStore implements it, returning the default for a
 * missing key or a value of another type.
 */
package app.settings.store;

public interface Store {
    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    void putLong(String key, long value);

    void putInt(String key, int value);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    String getString(String key, String defaultValue);

    boolean contains(String key);
}
