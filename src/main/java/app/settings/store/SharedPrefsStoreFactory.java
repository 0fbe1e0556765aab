/*
 * Builds a new SharedPrefsStore on every get, with the Context the injected provider gives at that
 * moment; all of them open the same settings file.
 */
package app.settings.store;

import android.content.Context;

import javax.inject.Provider;

public final class SharedPrefsStoreFactory  implements Provider {
    public final Provider<Context> contextProvider;

    public SharedPrefsStoreFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        Context context = this.contextProvider.get();
        return new SharedPrefsStore(context);
    }
}
