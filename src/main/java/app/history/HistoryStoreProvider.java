/*
 * Builds a HistoryStore from six injected providers, one for each backing store, passed in the
 * constructor's order: bookmarks, history, favorites, add-ons, domain config and settings. Nothing
 * here caches the result, so each get builds a new store, and each new store starts its own
 * background load.
 */
package app.history;

import app.addons.SqliteAddonRepository;
import app.bookmark.dao.BookmarkDao;
import app.conf.db.DomainConfDao;
import app.favorites.FavoritesRepositoryImpl;
import app.history2.HistoryRepositoryImpl;
import app.settings.db.SettingsDao;

import javax.inject.Provider;

/**
 * Implements the raw Provider type, so get returns Object and callers have to cast the result to
 * HistoryStore.
 */
public final class HistoryStoreProvider implements Provider {
    public final Provider<BookmarkDao> bookmarkDaoProvider;
    public final Provider<HistoryRepositoryImpl> historyRepositoryImplProvider;
    public final Provider<FavoritesRepositoryImpl> favoritesRepositoryImplProvider;
    public final Provider<SqliteAddonRepository> sqliteAddonRepositoryProvider;
    public final Provider<DomainConfDao> domainConfDaoProvider;
    public final Provider<SettingsDao> settingsDaoProvider;

    public HistoryStoreProvider(Provider<BookmarkDao> bookmarkDaoProvider, Provider<HistoryRepositoryImpl> historyRepositoryImplProvider,
                                Provider<FavoritesRepositoryImpl> favoritesRepositoryImplProvider, Provider<SqliteAddonRepository> sqliteAddonStoreProvider,
                                Provider<DomainConfDao> mDomainConfDaoProvider, Provider<SettingsDao> settingsRepositoryImplProvider) {
        this.bookmarkDaoProvider = bookmarkDaoProvider;
        this.historyRepositoryImplProvider = historyRepositoryImplProvider;
        this.favoritesRepositoryImplProvider = favoritesRepositoryImplProvider;
        this.sqliteAddonRepositoryProvider = sqliteAddonStoreProvider;
        this.domainConfDaoProvider = mDomainConfDaoProvider;
        this.settingsDaoProvider = settingsRepositoryImplProvider;
    }

    @Override
    public Object get() {
        // Each dependency is fetched from its provider only at this point, in constructor order.
        // The store that is built starts its background load of add-ons and pages.
        return new HistoryStore(bookmarkDaoProvider.get(), historyRepositoryImplProvider.get(), favoritesRepositoryImplProvider.get(),
                sqliteAddonRepositoryProvider.get(), domainConfDaoProvider.get(), settingsDaoProvider.get());
    }
}
