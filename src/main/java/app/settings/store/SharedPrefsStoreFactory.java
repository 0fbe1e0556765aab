package app.settings.store;

import android.content.Context;

/**
 * Builds a new SharedPrefsStore from the context provider on every get().
 */
public final class SharedPrefsStoreFactory  implements n.a.a{
    public final n.a.a<Context> contextProvider;

    public SharedPrefsStoreFactory(n.a.a<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        Context context = this.contextProvider.get();
        return new SharedPrefsStore(context);
    }
}
