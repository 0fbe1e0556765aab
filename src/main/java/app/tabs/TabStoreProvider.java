package app.tabs;

import javax.inject.Provider;

/**
 * Each get() pulls a fresh store from storeProvider and wraps it in a new forwarding instance.
 */
public final class TabStoreProvider implements Provider<TabStore> {

    public final Provider<FileTabStore> storeProvider;

    public TabStoreProvider(Provider<FileTabStore> storeProvider) {
        this.storeProvider = storeProvider;
    }

    @Override
    public TabStore get() {
        TabPersistence store = storeProvider.get();
        return new ForwardingTabStore(store);
    }
}
