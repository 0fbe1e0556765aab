package app.settings.store;

/**
 * Returns a fresh MemoryStore on each get(). Holder keeps one shared factory.
 */
public final class MemoryStoreFactory implements n.a.a {

    public static final class Holder {
        public static final MemoryStoreFactory INSTANCE = new MemoryStoreFactory();
    }

    @Override
    public Object get() {
        return new MemoryStore();
    }
}
