package app.settings.store;

import javax.inject.Provider;

public final class StoreProvider implements Provider {
    public final Provider<SharedPrefsStore> prefsProvider;
    public final Provider<MemoryStore> memoryProvider;

    public StoreProvider(Provider<SharedPrefsStore> prefsStore,Provider<MemoryStore> memoryStore){
        this.prefsProvider = prefsStore;
        this.memoryProvider = memoryStore;
    }

    /**
     * Each get() asks both providers and combines their stores in a SettingsAccessorImpl, with the prefs
     * store first.
     */
    @Override
    public Object get(){
        PrefsStore prefsStore = this.prefsProvider.get();
        Store memoryStore = this.memoryProvider.get();
        return new SettingsAccessorImpl(prefsStore,memoryStore);
    }
}
