package app.favorites;

import app.browser.data.db.DatabaseHelper;
import app.browser.data.db.DatabaseHolder;

/**
 * Each call to get builds a new repository over the helper from the wrapped provider.
 */
public final class FavoritesRepositoryProvider implements n.a.a {
    public final n.a.a<DatabaseHolder> provider;

    public FavoritesRepositoryProvider(n.a.a<DatabaseHolder> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        DatabaseHelper helper = provider.get();
        return new FavoritesRepositoryImpl(helper);
    }
}
