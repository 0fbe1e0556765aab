package app.ui.config;

import android.os.Handler;
import android.util.Pair;

import e.b.a.c_2;
import e.b.a.d_2;
import e.b.a.e_2;
import e.b.b.f2;
import e.b.b.i1;
import e.b.b.j1;
import e.b.b.l1;
import e.b.b.l1$d;
import e.b.b.m1;
import e.b.b.n1;
import e.b.b.q1;
import e.b.b.s1;
import e.b.b.u1;
import e.b.b.v1;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Starts config fetching and sends pending events once the Flurry session has started.
 */

public class SessionStarter implements c_2 {
    public final ConfigManager configManager;

    public SessionStarter(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public final void a() {
        final ConfigManager manager = configManager;
        Objects.requireNonNull(manager);
        q.a.a.d.a("onSessionStarted");
        // Set first, so events logged from here on go straight out instead of into the pending
        // list.
        manager.sessionStarted = true;

        // Get Flurry config
        q.a.a.d.a("fetching config...");
        // The config object and its callback are set up once. Later session starts reuse
        // manager.config.
        if (manager.config == null) {
            d_2 flurryConfig;
            // Double-checked under the class lock so only one shared instance is created. It is
            // created even when the SDK is not initialized, after logging an error.
            synchronized (d_2.class) {
                if (d_2.b == null) {
                    if (!e.b.b.a.m()) {
                        f2.a(6, "FlurryConfig", "Flurry SDK must be initialized before starting config");
                    }
                    d_2.b = new d_2();
                }
                flurryConfig = d_2.b;
            }
            manager.config = flurryConfig;

            // Register the fetch callback
            ConfigManager.ConfigCallback callback = manager.new ConfigCallback();
            l1 core = flurryConfig.a;
            q1 transport = q1.d;
            Objects.requireNonNull(core);
            Map<e_2, Pair<q1, WeakReference<Handler>>> listeners = core.w;
            synchronized (listeners) {
                // Registration is idempotent. A new callback may be told the current state
                // immediately (success, no change or error) and is not registered or notified
                // again.
                if (!core.w.containsKey(callback)) {
                    core.w.put(callback, new Pair<>(transport, new WeakReference<>(null)));
                    switch (l1$d.$SwitchMap$e$b$b$l1$e_2[core.B.ordinal()]) {
                        case 2:
                            callback.a();
                            break;
                        case 3:
                            callback.c();
                            break;
                        case 4:
                            callback.d(core.z);
                            break;
                        default:
                            break;
                    }
                    if (core.x.containsKey(transport)) {
                        Pair pair = core.x.get(transport);
                        if ((Boolean) pair.first || (Boolean) pair.second) {
                            ((Boolean) pair.second).booleanValue();
                        }
                    } else {
                        // A transport seen for the first time starts with the flag pair (false,
                        // false).
                        core.x.put(transport, new Pair<>(Boolean.FALSE, Boolean.FALSE));
                    }
                }
            }
        }

        // Start fetching
        final d_2 config = manager.config;
        Objects.requireNonNull(config);
        if (!e.b.b.a.m()) {
            f2.a(6, "FlurryConfig", "Flurry SDK must be initialized before fetching config");
        } else {
            l1 core = config.a;
            // core.z is set before fetching, so a repeat session start does not start a second
            // fetch.
            if (!core.z) {
                core.z = true;
                v1 endpoint = new v1("https://cfg.flurry.com/sdk/v1/config");
                m1 handler = new m1(core);
                n1 source = core.u;
                u1 store = core.t;
                ArrayList<j1> fetchers = new ArrayList<>();
                fetchers.add(new s1(endpoint, handler, source, store));
                for (j1 fetcher : fetchers) {
                    synchronized (fetcher) {
                        f2.a(3, "ConfigFetcher", "Starting Config fetch.");
                        fetcher.d(new i1(fetcher));
                    }
                }
            }
        }

        // Tracking of config and identifiers
        manager.onConfigFetched();

        // Process pending events
        List<ConfigManager.PendingEvent> pending = manager.pendingEvents;
        // Queued events are replayed in order, using logEvent's rule that null params send the
        // event name alone. The list is then nulled, and since sessionStarted is already true no
        // new queue forms.
        if (pending != null && !pending.isEmpty()) {
            for (ConfigManager.PendingEvent event : manager.pendingEvents) {
                Map<String, String> params = event.params;
                String eventName = event.eventName;
                if (params == null) {
                    e.b.a.b_2.b(eventName);
                    continue;
                }
                e.b.a.b_2.c(eventName, params);
            }
            manager.pendingEvents.clear();
            manager.pendingEvents = null;
        }
    }
}
