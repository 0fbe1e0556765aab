/*
 * Typed reads and writes by string key; in SharedPrefsStore each getter returns its second
 * argument when the key is absent.
 */
package app.settings.store;

 public interface PrefsStore {
    void putBoolean(String key, boolean disable);

    void putString(String key, String str);

    void putLong(String key, long flush);

    void putInt(String key, int enforce);

    int getInt(String key, int enforce);

    long getLong(String key, long flush);

    boolean getBoolean(String key, boolean disable);

    String getString(String key, String str);

    boolean contains(String key);
}
