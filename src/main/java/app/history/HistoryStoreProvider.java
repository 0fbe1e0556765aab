package app.history;

import app.addons.SqliteAddonRepository;
import app.bookmark.dao.BookmarkDao;
import app.conf.db.DomainConfDao;
import app.favorites.FavoritesRepositoryImpl;
import app.history2.HistoryRepositoryImpl;
import app.settings.db.SettingsDao;

/**
 * Builds a HistoryStore from six dependency suppliers, one per repository it wraps. Only the
 * suppliers are stored; nothing is fetched until get() is called.
 */
public final class HistoryStoreProvider implements n.a.a {
    public final n.a.a<BookmarkDao> bookmarkDaoProvider;
    public final n.a.a<HistoryRepositoryImpl> historyRepositoryImplProvider;
    public final n.a.a<FavoritesRepositoryImpl> favoritesRepositoryImplProvider;
    public final n.a.a<SqliteAddonRepository> sqliteAddonRepositoryProvider;
    public final n.a.a<DomainConfDao> domainConfDaoProvider;
    public final n.a.a<SettingsDao> settingsDaoProvider;

    public HistoryStoreProvider(n.a.a<BookmarkDao> bookmarkDaoProvider, n.a.a<HistoryRepositoryImpl> historyRepositoryImplProvider,
                                n.a.a<FavoritesRepositoryImpl> favoritesRepositoryImplProvider, n.a.a<SqliteAddonRepository> sqliteAddonStoreProvider,
                                n.a.a<DomainConfDao> mDomainConfDaoProvider, n.a.a<SettingsDao> settingsRepositoryImplProvider) {
        this.bookmarkDaoProvider = bookmarkDaoProvider;
        this.historyRepositoryImplProvider = historyRepositoryImplProvider;
        this.favoritesRepositoryImplProvider = favoritesRepositoryImplProvider;
        this.sqliteAddonRepositoryProvider = sqliteAddonStoreProvider;
        this.domainConfDaoProvider = mDomainConfDaoProvider;
        this.settingsDaoProvider = settingsRepositoryImplProvider;
    }

    @Override
    public Object get() {
        // Every call creates a new HistoryStore and fetches each dependency at that moment. Each
        // instance therefore starts its own background addon and page load, with its own empty
        // caches.
        return new HistoryStore(bookmarkDaoProvider.get(), historyRepositoryImplProvider.get(), favoritesRepositoryImplProvider.get(),
                sqliteAddonRepositoryProvider.get(), domainConfDaoProvider.get(), settingsDaoProvider.get());
    }
}
