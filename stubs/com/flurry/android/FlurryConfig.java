// Stand-in for the Flurry analytics SDK, which no package registry here serves. It sends nothing.
package com.flurry.android;

/** Remote config that fetches nothing and holds no values, so every getter answers its default. */
public final class FlurryConfig extends app.remote.client.RemoteConfig {
    private static FlurryConfig instance;

    private FlurryConfig() {
    }

    public static synchronized FlurryConfig getInstance() {
        if (instance == null) {
            instance = new FlurryConfig();
        }
        return instance;
    }

    public void registerListener(FlurryConfigListener listener) {
    }

    public void fetchConfig() {
    }

    public void activateConfig() {
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }
}
