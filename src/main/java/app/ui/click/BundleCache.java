/*
 * A process-wide map from tag to Bundle, created lazily as a singleton. getBundle drops entries
 * that have expired, and removes "throwaway" entries after their first read.
 */
package app.ui.click;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class BundleCache {
    public static BundleCache instance;
    public final Map<String, Bundle> bundles = new HashMap<>();

    public static BundleCache getInstance() {
        if (instance == null)
            instance = new BundleCache();
        return instance;
    }

    public Bundle getBundle(String tag) {
        Bundle bundle = this.bundles.get(tag);
        if (bundle == null) return null;
        boolean throwaway = bundle.getBoolean("throwaway", false);
        if (bundle.containsKey("expired_time") &&
                bundle.getLong("expired_time") < (System.currentTimeMillis() / 1000)) {
            this.bundles.remove(tag);
            return null;
        }
        if (throwaway) this.bundles.remove(tag);
        return bundle;
    }
}
