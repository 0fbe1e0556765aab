package app.config2;

/**
 * Abstraction over settings storage.
 */
public interface SettingsProvider {

    /**
     * Both implementations shown return def when no value is found for the key.
     */
    String getString(String key, String def);
    int getInt(String key, int def);
}
