/*
 * Builds the application's object graph in the constructor and wraps every provider field except
 * viewModelProvider in ScopedProvider. Dependencies flow outward from the Application. Its context
 * feeds the shared-preferences store, the database helper, the filter controller and the
 * restored-tabs file. The database helper feeds six DAO and repository providers, and those six
 * feed HistoryStoreProvider. The view-model factory comes last and reads a one-entry map from
 * ItemListViewModel to its provider. Each factory takes earlier fields as arguments, so the
 * assignment order must keep dependencies first; a field read before it is assigned would pass
 * null.
 */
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

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppComponent implements AppGraph {
  // Supplies the Application's application context, the root read by the preferences store, the
  // database helper, the filter controller and the restored-tabs file.
  public Provider<Context> contextProvider;

  public Provider<SharedPrefsStore> prefsStoreProvider;

  public Provider<MemoryStore> memoryStoreProvider;

  public Provider<SettingsAccessorImpl> settingsProvider;

  public Provider<FilterController> filterControllerProvider;

  public Provider<DatabaseHelper> dataSourceProvider;

  public Provider<BookmarkDao> bookmarkDaoProvider;

  public Provider<HistoryRepositoryImpl> historyRepositoryProvider;

  public Provider<FavoritesRepositoryImpl> favoritesProvider;

  public Provider<SqliteAddonRepository> addonProvider;

  public Provider<DomainConfDao> domainConfProvider;

  public Provider<SettingsDao> settingsDaoProvider;

  public Provider<HistoryStore> repositoryProvider;

  public Provider<FileTabStore> fileTabStoreProvider;

  public Provider<ForwardingTabStore> tabStoreProvider;

  // Unlike the other fields this one is not wrapped in ScopedProvider; its only use here is as the
  // single entry of the view-model map.
  public Provider<ItemListViewModel> viewModelProvider;

  public Provider<ViewModelFactory> viewModelFactoryProvider;

  public AppComponent(AppModule module, Application applicationParam) {
    // Wraps the passed Application so it can go through the same Provider interface as every other
    // dependency.
    InstanceProvider<Application> applicationInstance = new InstanceProvider<>(applicationParam);
    this.contextProvider = ScopedProvider.create(new ApplicationContextProvider(module, applicationInstance));
    this.prefsStoreProvider = ScopedProvider.create(new SharedPrefsStoreFactory(contextProvider));
    // Uses the factory's shared INSTANCE because it takes no constructor dependencies.
    this.memoryStoreProvider = ScopedProvider.create(MemoryStoreFactory.InstanceHolder.INSTANCE);
    this.settingsProvider = ScopedProvider.create(new StoreProvider(prefsStoreProvider, memoryStoreProvider));
    this.filterControllerProvider = ScopedProvider.create(new ComponentProvider(module, contextProvider, settingsProvider));
    this.dataSourceProvider = ScopedProvider.create(new DatabaseHolderProvider(contextProvider));
    this.bookmarkDaoProvider = ScopedProvider.create(new BookmarkDaoFactory(dataSourceProvider));
    this.historyRepositoryProvider = ScopedProvider.create(new HistoryRepositoryProvider(dataSourceProvider));
    this.favoritesProvider = ScopedProvider.create(new FavoritesRepositoryProvider(dataSourceProvider));
    this.addonProvider = ScopedProvider.create(new SqliteAddonRepositoryFactory(dataSourceProvider));
    this.domainConfProvider = ScopedProvider.create(new DomainConfDaoFactory(dataSourceProvider));
    this.settingsDaoProvider = ScopedProvider.create(new SettingsDaoFactory(dataSourceProvider));
    // HistoryStoreProvider receives all six database-backed providers, so each of them must
    // already be assigned above.
    this.repositoryProvider = ScopedProvider.create(new HistoryStoreProvider(bookmarkDaoProvider, historyRepositoryProvider, favoritesProvider, addonProvider, domainConfProvider, settingsDaoProvider));
    // This file provider is not scoped itself; only the FileTabStore built from it is wrapped.
    RestoredTabsFileProvider restoredTabsFileProvider = new RestoredTabsFileProvider(module, contextProvider);
    this.fileTabStoreProvider = ScopedProvider.create(new FileTabStoreProvider(restoredTabsFileProvider));
    this.tabStoreProvider = ScopedProvider.create(new TabStoreProvider(fileTabStoreProvider));
    // The raw Provider cast drops the generic type of settingsProvider so it can be passed to this
    // factory.
    this.viewModelProvider = new OfflinePresenterFactory(repositoryProvider, (Provider) settingsProvider);
    // The builder is sized for one entry, matching the single view model registered below, and its
    // map is filled directly through the builder's map field.
    MapProviderFactory.Builder mapBuilder = new MapProviderFactory.Builder<>(1);
    LinkedHashMap map = mapBuilder.map;
    // Fails fast with a NullPointerException carrying the message "provider" before a null value
    // can enter the map.
    Objects.requireNonNull(viewModelProvider, "provider");
    // ViewModelFactory.create looks up this class key first, so requests for ItemListViewModel
    // resolve to this provider.
    map.put(ItemListViewModel.class, viewModelProvider);
    MapProviderFactory providerMapOfClassOfAndProviderOfViewModel = new MapProviderFactory<>(mapBuilder.map);
    // ViewModelFactoryProvider takes the map from MapProviderFactory each time it builds a
    // ViewModelFactory.
    this.viewModelFactoryProvider = ScopedProvider.create(new ViewModelFactoryProvider(providerMapOfClassOfAndProviderOfViewModel));
  }

}
