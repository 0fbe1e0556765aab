package app.favorites;

import app.browser.data.db.DatabaseHelper;
import app.browser.data.db.DatabaseHolder;

import javax.inject.Provider;

/**
 * Each call to get builds a new repository over the helper from the wrapped provider.
 */
public final class FavoritesRepositoryProvider implements Provider {
    public final Provider<DatabaseHolder> provider;

    public FavoritesRepositoryProvider(Provider<DatabaseHolder> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        DatabaseHelper helper = provider.get();
        return new FavoritesRepositoryImpl(helper);
    }
}
