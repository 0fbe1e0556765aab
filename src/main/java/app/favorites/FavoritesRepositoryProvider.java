/*
 * Provider that builds a new FavoritesRepositoryImpl on every get call, around the DatabaseHelper
 * the wrapped provider returns at that moment.
 */
package app.favorites;

import app.database.DatabaseHelper;

import javax.inject.Provider;

public final class FavoritesRepositoryProvider implements Provider {
    public final Provider<DatabaseHelper> provider;

    public FavoritesRepositoryProvider(Provider<DatabaseHelper> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        DatabaseHelper helper = provider.get();
        return new FavoritesRepositoryImpl(helper);
    }
}
