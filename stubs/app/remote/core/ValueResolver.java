// Stand-in for the analytics SDK's remote config internals (see app.remote.client.RemoteConfig).
package app.remote.core;

import java.util.Map;

/** Looks a key up in the fetched values first (primary), then in the defaults (fallback). */
public class ValueResolver {
    public final Source primary;
    public final Source fallback;

    public ValueResolver(Map<String, ConfigValue> values, Map<String, ConfigValue> defaults) {
        this.primary = new Source(values);
        this.fallback = new Source(defaults);
    }

    public static class Source {
        public final Map<String, ConfigValue> values;

        public Source(Map<String, ConfigValue> values) {
            this.values = values;
        }

        /** The value for the key, or null; every key lives in the one default scope. */
        public ConfigValue get(String key, Scope scope) {
            return values.get(key);
        }
    }
}
