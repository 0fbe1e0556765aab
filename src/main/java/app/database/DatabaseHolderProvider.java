/*
 * Each get() builds a new DatabaseHelper from the injected context, so there is one helper only
 * while the caller keeps the first one.
 */
package app.database;

import android.content.Context;

import javax.inject.Provider;

/** Opens the app's database helper; AppComponent keeps one instance. */
public final class DatabaseHolderProvider implements Provider<DatabaseHelper> {
    public final Provider<Context> contextProvider;

    public DatabaseHolderProvider(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public DatabaseHelper get() {
        return new DatabaseHelper(contextProvider.get());
    }
}
