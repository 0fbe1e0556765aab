/*
 * Injection provider that wraps whatever FileTabStore the injected provider returns in a new
 * ForwardingTabStore on each get call.
 */
package app.tabs;

import javax.inject.Provider;

public final class TabStoreProvider implements Provider<ForwardingTabStore> {

    public final Provider<FileTabStore> storeProvider;

    public TabStoreProvider(Provider<FileTabStore> storeProvider) {
        this.storeProvider = storeProvider;
    }

    @Override
    public ForwardingTabStore get() {
        TabPersistence store = storeProvider.get();
        return new ForwardingTabStore(store);
    }
}
