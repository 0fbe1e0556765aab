package app.di;

import android.app.Application;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Objects;
import javax.inject.Provider;

import di.provider.InstanceProvider;
import di.provider.MapProviderFactory;
import di.provider.ScopedProvider;

import app.addons.SqliteAddonRepository;
import app.addons.SqliteAddonRepositoryFactory;
import app.bookmark.dao.BookmarkDao;
import app.bookmark.dao.BookmarkDaoFactory;
import app.bookmarks.ui.ItemListViewModel;
import app.bookmarks.ui.OfflinePresenterFactory;
import app.conf.db.DomainConfDao;
import app.conf.db.DomainConfDaoFactory;
import app.database.DatabaseHelper;
import app.database.DatabaseHolderProvider;
import app.favorites.FavoritesRepositoryImpl;
import app.favorites.FavoritesRepositoryProvider;
import app.filter.FilterController;
import app.history.HistoryStore;
import app.history.HistoryStoreProvider;
import app.history2.HistoryRepositoryImpl;
import app.history2.HistoryRepositoryProvider;
import app.settings.db.SettingsDao;
import app.settings.db.SettingsDaoFactory;
import app.settings.store.MemoryStore;
import app.settings.store.MemoryStoreFactory;
import app.settings.store.SettingsAccessorImpl;
import app.settings.store.SharedPrefsStore;
import app.settings.store.SharedPrefsStoreFactory;
import app.settings.store.StoreProvider;
import app.tabs.FileTabStore;
import app.tabs.FileTabStoreProvider;
import app.tabs.ForwardingTabStore;
import app.tabs.TabStoreProvider;

/**
 * Builds the whole provider graph once, in the constructor.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppComponent implements AppGraph {
  public Provider<Context> contextProvider;

  public Provider<SharedPrefsStore> databaseProvider;

  public Provider<MemoryStore> schedulerProvider;

  public Provider<SettingsAccessorImpl> settingsProvider;

  public Provider<FilterController> componentProvider;

  public Provider<DatabaseHelper> dataSourceProvider;

  public Provider<BookmarkDao> fileProvider;

  public Provider<HistoryRepositoryImpl> pageProvider;

  public Provider<FavoritesRepositoryImpl> loaderProvider;

  public Provider<SqliteAddonRepository> sessionProvider;

  public Provider<DomainConfDao> storageProvider;

  public Provider<SettingsDao> syncProvider;

  public Provider<HistoryStore> repositoryProvider;

  public Provider<FileTabStore> notesProvider;

  public Provider<ForwardingTabStore> itemsProvider;

  public Provider<ItemListViewModel> viewModelProvider;

  public Provider<ViewModelFactory> viewModelFactoryProvider;

  // Fields are assigned in dependency order: each provider is built from ones assigned above it.
  // Moving a line above its inputs would pass null providers.
  public AppComponent(AppModule module, Application applicationParam) {
    InstanceProvider<Application> applicationInstance = new InstanceProvider<>(applicationParam);
    this.contextProvider = ScopedProvider.create(new ApplicationContextProvider(module, applicationInstance));
    this.databaseProvider = ScopedProvider.create(new SharedPrefsStoreFactory(contextProvider));
    // Uses the shared singleton factory instead of a new instance.
    this.schedulerProvider = ScopedProvider.create(MemoryStoreFactory.InstanceHolder.INSTANCE);
    this.settingsProvider = ScopedProvider.create(new StoreProvider(databaseProvider, schedulerProvider));
    this.componentProvider = ScopedProvider.create(new ComponentProvider(module, contextProvider, settingsProvider));
    // The six data-access providers below all read from this one database holder provider.
    this.dataSourceProvider = ScopedProvider.create(new DatabaseHolderProvider(contextProvider));
    this.fileProvider = ScopedProvider.create(new BookmarkDaoFactory(dataSourceProvider));
    this.pageProvider = ScopedProvider.create(new HistoryRepositoryProvider(dataSourceProvider));
    this.loaderProvider = ScopedProvider.create(new FavoritesRepositoryProvider(dataSourceProvider));
    this.sessionProvider = ScopedProvider.create(new SqliteAddonRepositoryFactory(dataSourceProvider));
    this.storageProvider = ScopedProvider.create(new DomainConfDaoFactory(dataSourceProvider));
    this.syncProvider = ScopedProvider.create(new SettingsDaoFactory(dataSourceProvider));
    // Argument order must match the HistoryStoreProvider constructor; all six types differ, so a
    // swap fails to compile.
    this.repositoryProvider = ScopedProvider.create(new HistoryStoreProvider(fileProvider, pageProvider, loaderProvider, sessionProvider, storageProvider, syncProvider));
    // Not kept in a field and not wrapped like the others; it is only read by the file tab store
    // below.
    RestoredTabsFileProvider restoredTabsFileProvider = new RestoredTabsFileProvider(module, contextProvider);
    this.notesProvider = ScopedProvider.create(new FileTabStoreProvider(restoredTabsFileProvider));
    this.itemsProvider = ScopedProvider.create(new TabStoreProvider(notesProvider));
    // Stored as is, without the wrapping the providers above get, so what each get returns depends
    // on OfflinePresenterFactory alone.
    this.viewModelProvider = new OfflinePresenterFactory(repositoryProvider, (Provider) settingsProvider);
    // Sized for its single entry. ItemListViewModel is the only key, so the factory resolves only
    // that class or a supertype of it.
    MapProviderFactory.Builder mapBuilder = new MapProviderFactory.Builder<>(1);
    LinkedHashMap map = mapBuilder.map;
    // Rejects a null provider before it goes into the map.
    Objects.requireNonNull(viewModelProvider, "provider");
    map.put(ItemListViewModel.class, viewModelProvider);
    MapProviderFactory providerMapOfClassOfAndProviderOfViewModel = new MapProviderFactory<>(mapBuilder.map);
    this.viewModelFactoryProvider = ScopedProvider.create(new ViewModelFactoryProvider(providerMapOfClassOfAndProviderOfViewModel));
  }

}
