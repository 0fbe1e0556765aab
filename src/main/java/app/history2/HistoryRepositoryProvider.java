/*
 * Provider that creates a new HistoryRepositoryImpl on every get call, using the DatabaseHelper
 * the wrapped provider returns at that moment.
 */
package app.history2;

import app.database.DatabaseHelper;

import javax.inject.Provider;

public final class HistoryRepositoryProvider implements Provider {
    public final Provider<DatabaseHelper> provider;

    public HistoryRepositoryProvider(Provider<DatabaseHelper> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        DatabaseHelper helper = provider.get();
        return new HistoryRepositoryImpl(helper);
    }
}
