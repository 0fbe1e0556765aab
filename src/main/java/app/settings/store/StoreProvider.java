package app.settings.store;

public final class StoreProvider implements n.a.a {
    public final n.a.a<SharedPrefsStore> prefsProvider;
    public final n.a.a<MemoryStore> memoryProvider;

    public StoreProvider(n.a.a<SharedPrefsStore> prefsStore,n.a.a<MemoryStore> memoryStore){
        this.prefsProvider = prefsStore;
        this.memoryProvider = memoryStore;
    }

    /**
     * Each get() asks both providers and combines their stores in a CompositeStore, with the prefs
     * store first.
     */
    @Override
    public Object get(){
        PrefsStore prefsStore = this.prefsProvider.get();
        Store memoryStore = this.memoryProvider.get();
        return new CompositeStore(prefsStore,memoryStore);
    }
}
