/*
 * Answers SettingsProvider lookups from a RemoteConfig's ConfigStore. It returns the caller's
 * default when the key is empty, the RemoteConfig is null, or no value is found. Both getters
 * share the ValueResolver cached on the store, which is built from the store's values and defaults
 * after prepare on the first lookup.
 */
package app.config2;

import app.remote.client.RemoteConfig;
import app.remote.core.ConfigStore;
import app.remote.core.ConfigValue;
import app.remote.core.Scope;
import app.remote.core.ValueResolver;

import java.util.Objects;

/**
 * Concrete implementation backed by remote configuration.
 */
public class RemoteSettings implements SettingsProvider {

    public final RemoteConfig settings;

    public RemoteSettings(RemoteConfig settings) {
        this.settings = settings;
    }

    @Override
    public String getString(String key, String def) {
        // key must be non-null, since isEmpty is called on it directly.
        if (!key.isEmpty()) {
            RemoteConfig settings = this.settings;
            if (settings != null) {
                ConfigStore store = settings.store;
                // the resolver is created lazily on first lookup
                if (store.resolver == null) {
                    store.prepare();
                    store.resolver = new ValueResolver(store.values, store.defaults);
                }
                ValueResolver resolver = store.resolver;
                Scope scope = Scope.DEFAULT;
                ConfigValue value = resolver.primary.get(key, scope);
                // A miss in the primary source still requires a non-null fallback, or
                // requireNonNull throws NullPointerException. The result stays null either way, so
                // def is returned.
                if (value == null) {
                    Objects.requireNonNull(resolver.fallback);
                    value = null;
                }
                if (value != null) {
                    def = value.asString();
                }
            }
        }
        return def;
    }

    @Override
    public int getInt(String key, int def) {
        if (!key.isEmpty()) {
            if (settings != null) {
                ConfigStore store = settings.store;
                // the resolver is created lazily on first lookup
                if (store.resolver == null) {
                    store.prepare();
                    store.resolver = new ValueResolver(store.values, store.defaults);
                }
                ValueResolver resolver = store.resolver;
                Scope scope = Scope.DEFAULT;
                ConfigValue value = resolver.primary.get(key, scope);
                if (value == null) {
                    Objects.requireNonNull(resolver.fallback);
                    value = null;
                }
                if (value != null) {
                    try {
                        // Integer.decode accepts signed decimal, 0x or # hex, and leading-zero
                        // octal; for example, 0x10 gives 16 and 010 gives 8. Any other text keeps
                        // def.
                        def = Integer.decode(value.asString());
                    } catch (NumberFormatException ignored) {
                        // ignore invalid numeric values
                    }
                }
            }
        }
        return def;
    }
}
