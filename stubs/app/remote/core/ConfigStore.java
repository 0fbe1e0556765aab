// Stand-in for the analytics SDK's remote config internals (see app.remote.client.RemoteConfig).
package app.remote.core;

import java.util.HashMap;
import java.util.Map;

/** Fetched values and defaults by key; nothing is ever fetched, so both stay empty. */
public class ConfigStore {
    public final Map<String, ConfigValue> values = new HashMap<>();
    public final Map<String, ConfigValue> defaults = new HashMap<>();
    public ValueResolver resolver;

    /** Readies the maps before the first lookup; there is nothing to load. */
    public void prepare() {
    }
}
