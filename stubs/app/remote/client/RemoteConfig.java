// Stand-in for the analytics SDK's remote config internals (the SDK is not served here); its
// public face is com.flurry.android.FlurryConfig, which extends this. It fetches nothing.
package app.remote.client;

import app.remote.core.ConfigStore;

/** The fetched config values and the caller's defaults. */
public class RemoteConfig {
    public final ConfigStore store = new ConfigStore();
}
