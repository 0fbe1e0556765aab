package app.config2;

/**
 * Fallback when no settings provider is injected.
 */
public class DefaultSettings implements SettingsProvider {

    /**
     * Ignores the key and always hands back the caller's default.
     */
    @Override
    public String getString(String key, String def) {
        return def;
    }

    @Override
    public int getInt(String key, int def) {
        return def;
    }
}
