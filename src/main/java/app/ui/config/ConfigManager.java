package app.ui.config;

import android.util.Pair;

import app.config2.CloudConfig;
import app.config2.RemoteSettings;

import e.b.a.d_2;
import e.b.a.e_2;
import e.b.b.f2;
import e.b.b.l1;
import e.b.b.u1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The manager for app configuration and Flurry events tracking.
 */

public class ConfigManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile ConfigManager instance = null;
    public d_2 config;
    public boolean sessionStarted = false;
    public List<PendingEvent> pendingEvents = null;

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
        // The key separates the main menu ("main") from tools ("tools"). The value is the item.
        params.put(isMenu ? "main" : "tools", menuItem);
        logEvent("app_menu", params);
    }

    public final void logAppSetting(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        logEvent("app_settings", params);
    }

    /**
     * Until the session starts, events are queued with their parameters and replayed by
     * SessionStarter. A null map sends the event without parameters.
     */
    public void logEvent(String eventName, Map<String, String> parameters) {
        if (!sessionStarted) {
            if (pendingEvents == null) {
                pendingEvents = new ArrayList<>();
            }

            pendingEvents.add(new PendingEvent(eventName, parameters));
        } else if (parameters == null) {
            e.b.a.b_2.b(eventName);
        } else {
            e.b.a.b_2.c(eventName, parameters);
        }
    }

    public final void onConfigFetched() {
        // Nothing is loaded until the config object exists.
        if (config == null) return;
        CloudConfig.getInstance().loadSettings(
                new RemoteSettings(config));
        q.a.a.d.a("fetch done, config: %s", CloudConfig.getInstance().toString());
    }

    public class ConfigCallback implements e_2 {
        @Override
        public void a() {
            q.a.a.d.a("on fetch success");

            // Activate the fetched config
            final d_2 flurryConfig = ConfigManager.this.config;
            Objects.requireNonNull(flurryConfig);
            if (!e.b.b.a.m()) {
                f2.a(6, "FlurryConfig", "Flurry SDK must be initialized before activating config");
            } else {
                l1 core = flurryConfig.a;
                if (core.A) {
                    boolean changed = false;
                    // Every entry whose second flag is false is switched to true. The store is
                    // written only if at least one entry changed.
                    for (Map.Entry entry : core.x.entrySet()) {
                        Pair value = (Pair) entry.getValue();
                        if (!(Boolean) value.second) {
                            entry.setValue(new Pair<>((Boolean) value.first, Boolean.TRUE));
                            changed = true;
                        }
                    }
                    if (changed) {
                        u1 store = core.t;
                        synchronized (store) {
                            store.b.keySet().toString();
                            store.a_4.values().toString();
                            u1.g(store.c, store.b, null, true);
                            store.b.keySet().toString();
                        }
                        core.k(null, false);
                    }
                }
            }

            // Settings are reloaded after every success, even when activation was skipped.
            onConfigFetched();
        }

        @Override
        public void c() {
            q.a.a.d.a("on fetch no change");
        }

        @Override
        public void d(boolean b) {
            // Errors only log, so the settings loaded earlier stay in place.
            q.a.a.d.a("on fetch error: %s", b);
        }

        @Override
        public void b(boolean b) {
        }
    }

    /**
     * Holds an event until the session starts. params may be null.
     */
    public static final class PendingEvent {
        public final String eventName;
        public final Map<String, String> params;

        public PendingEvent(String eventName, Map<String, String> params) {
            this.eventName = eventName;
            this.params = params;
        }
    }
}
