/*
 * Keeps one process-wide manager that sends analytics events to FlurryAgent and queues them until
 * SessionStarter sets sessionStarted and flushes the list. It also holds the FlurryConfig that
 * SessionStarter creates. After a successful fetch, ConfigCallback activates it and
 * onConfigFetched loads it into CloudConfig through RemoteSettings.
 */
package app.ui.config;

import app.config2.CloudConfig;
import app.config2.RemoteSettings;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The manager for app configuration and Flurry events tracking.
 */

public class ConfigManager {
    public static volatile ConfigManager instance = null;
    public FlurryConfig config;
    public boolean sessionStarted = false;
    public List<PendingEvent> pendingEvents = null;
    /** Whether uncaught errors are also sent as analytics reports (CrashLogger, CrashReporter). */
    public boolean crashReportEnabled;

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * check inside the lock stops two threads from both creating an instance.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void logAppMenu(String menuItem, boolean isMenu) {
        HashMap<String, String> params = new HashMap<>();
        // The parameter key tells main-menu items ("main") apart from tools-menu items ("tools").
        params.put(isMenu ? "main" : "tools", menuItem);
        logEvent("app_menu", params);
    }

    public final void logAppSetting(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        logEvent("app_settings", params);
    }

    public void logEvent(String eventName, Map<String, String> parameters) {
        if (!sessionStarted) {
            if (pendingEvents == null) {
                pendingEvents = new ArrayList<>();
            }

            // Events are queued in call order, and the map is kept as passed, so any later change
            // to it by the caller shows when the queue is sent.
            pendingEvents.add(new PendingEvent(eventName, parameters));
        } else if (parameters == null) {
            FlurryAgent.logEvent(eventName);
        } else {
            FlurryAgent.logEvent(eventName, parameters);
        }
    }

    public final void onConfigFetched() {
        // Does nothing until SessionStarter has assigned config.
        if (config == null) return;
        CloudConfig.getInstance().loadSettings(
                new RemoteSettings(config));
        Timber.d("fetch done, config: %s", CloudConfig.getInstance().toString());
    }

    /**
     * An inner class so that it can read the enclosing manager's config. Activation comes before
     * loading so that CloudConfig receives the fetched values.
     */
    public class ConfigCallback implements FlurryConfigListener {
        @Override
        public void onFetchSuccess() {
            Timber.d("on fetch success");

            // Activate the fetched config
            final FlurryConfig flurryConfig = ConfigManager.this.config;
            Objects.requireNonNull(flurryConfig);
            flurryConfig.activateConfig();

            onConfigFetched();
        }

        @Override
        public void onFetchNoChange() {
            Timber.d("on fetch no change");
        }

        @Override
        public void onFetchError(boolean b) {
            Timber.d("on fetch error: %s", b);
        }

        @Override
        public void onActivateComplete(boolean b) {
        }
    }

    public static final class PendingEvent {
        public final String eventName;
        public final Map<String, String> params;

        public PendingEvent(String eventName, Map<String, String> params) {
            this.eventName = eventName;
            this.params = params;
        }
    }
}
