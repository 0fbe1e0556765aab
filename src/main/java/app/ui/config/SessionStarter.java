/*
 * Handles the start of a Flurry session. It marks the ConfigManager session as started, creates
 * and registers the FlurryConfig once, and starts a fetch. It then loads the config available now
 * and sends every event queued before the session began.
 */
package app.ui.config;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryConfig;

import timber.log.Timber;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Starts config fetching and sends pending events once the Flurry session has started.
 */

public class SessionStarter implements FlurryAgentListener {
    public final ConfigManager configManager;

    public SessionStarter(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public final void onSessionStarted() {
        final ConfigManager manager = configManager;
        Objects.requireNonNull(manager);
        Timber.d("onSessionStarted");
        // Set first so that any event logged from here on goes straight to FlurryAgent instead of
        // the queue.
        manager.sessionStarted = true;

        // Get Flurry config
        Timber.d("fetching config...");
        // The config and its callback are set up only on the first session; later sessions reuse
        // them and only fetch again.
        if (manager.config == null) {
            // One shared instance, created on first use.
            FlurryConfig flurryConfig = FlurryConfig.getInstance();
            manager.config = flurryConfig;

            // Register the fetch callback
            ConfigManager.ConfigCallback callback = manager.new ConfigCallback();
            flurryConfig.registerListener(callback);
        }

        // Start fetching
        final FlurryConfig config = manager.config;
        Objects.requireNonNull(config);
        config.fetchConfig();

        // Tracking of config and identifiers
        manager.onConfigFetched();

        // Process pending events
        List<ConfigManager.PendingEvent> pending = manager.pendingEvents;
        if (pending != null && !pending.isEmpty()) {
            for (ConfigManager.PendingEvent event : manager.pendingEvents) {
                Map<String, String> params = event.params;
                String eventName = event.eventName;
                if (params == null) {
                    FlurryAgent.logEvent(eventName);
                    continue;
                }
                FlurryAgent.logEvent(eventName, params);
            }
            // Queued events have been sent in the order they were logged; the list is then emptied
            // and dropped.
            manager.pendingEvents.clear();
            manager.pendingEvents = null;
        }
    }
}
