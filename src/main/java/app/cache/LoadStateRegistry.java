/*
 * Lazily created singleton that maps tab ids to LoadState objects, creating an empty state the
 * first time a tab is asked for.
 */
package app.cache;

import java.util.HashMap;

public class LoadStateRegistry {
    public static LoadStateRegistry instance;
    public final HashMap<Integer, LoadState> states = new HashMap<>();

    public static LoadStateRegistry getInstance() {
        if (instance == null) {
            instance = new LoadStateRegistry();
        }
        return instance;
    }

    /**
     * Never returns null; a lookup alone adds an entry for the tab.
     */
    public final LoadState getState(int tabId) {
        LoadState state = this.states.get(Integer.valueOf(tabId));
        if (state == null) {
            state = new LoadState();
            this.states.put(Integer.valueOf(tabId), state);
        }
        return state;
    }

    public boolean needsWork(int tabId) {
        LoadState state = getState(tabId);
        return !state.shouldReload();
    }
}
