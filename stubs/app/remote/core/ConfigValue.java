// Stand-in for the analytics SDK's remote config internals (see app.remote.client.RemoteConfig).
package app.remote.core;

/** One config value, kept as the text it was given as. */
public class ConfigValue {
    public final String value;

    public ConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
