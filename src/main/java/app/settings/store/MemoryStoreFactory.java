/*
 * Hands out a new, empty MemoryStore on every get; INSTANCE is created when InstanceHolder is
 * first touched.
 */
package app.settings.store;

import javax.inject.Provider;

public final class MemoryStoreFactory implements Provider {

    public static final class InstanceHolder {
        public static final MemoryStoreFactory INSTANCE = new MemoryStoreFactory();
    }

    @Override
    public Object get() {
        return new MemoryStore();
    }
}
