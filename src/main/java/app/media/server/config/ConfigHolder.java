package app.media.server.config;

/** What the device search holds while it runs (MediaServerManager.config). */
public class ConfigHolder {
    public ConfigEntry entry;
}
