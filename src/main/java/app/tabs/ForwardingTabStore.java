/*
 * Exposes a TabPersistence as a TabStore by passing load, exists and save straight through to the
 * wrapped store, which holds all state.
 */
package app.tabs;

public class ForwardingTabStore implements TabStore {

    public final TabPersistence store;

    public ForwardingTabStore(TabPersistence store) {
        this.store = store;
    }

    @Override
    public TabState load() {
        return store.load();
    }

    @Override
    public boolean exists() {
        return store.exists();
    }

    @Override
    public boolean save(TabState state) {
        return store.save(state);
    }
}
