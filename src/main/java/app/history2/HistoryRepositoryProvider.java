package app.history2;

import app.browser.data.db.DatabaseHelper;
import app.browser.data.db.DatabaseHolder;

import javax.inject.Provider;

/**
 * Each call to get builds a new repository over the helper from the wrapped provider.
 */
public final class HistoryRepositoryProvider implements Provider {
    public final Provider<DatabaseHolder> provider;

    public HistoryRepositoryProvider(Provider<DatabaseHolder> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        DatabaseHelper helper = provider.get();
        return new HistoryRepositoryImpl(helper);
    }
}
