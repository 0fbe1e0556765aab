package app.di;

import android.app.Application;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Objects;

import app.addons.SqliteAddonRepository;
import app.addons.SqliteAddonRepositoryFactory;
import app.bookmark.dao.BookmarkDao;
import app.bookmark.dao.BookmarkDaoFactory;
import app.bookmarks.ui.ItemListViewModel;
import app.bookmarks.ui.OfflinePresenterFactory;
import app.conf.db.DomainConfDao;
import app.conf.db.DomainConfDaoFactory;
import app.database.DatabaseHolder;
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
  public n.a.a<Context> contextProvider;

  public n.a.a<SharedPrefsStore> databaseProvider;

  public n.a.a<MemoryStore> schedulerProvider;

  public n.a.a<SettingsAccessorImpl> settingsProvider;

  public n.a.a<FilterController> componentProvider;

  public n.a.a<DatabaseHolder> dataSourceProvider;

  public n.a.a<BookmarkDao> fileProvider;

  public n.a.a<HistoryRepositoryImpl> pageProvider;

  public n.a.a<FavoritesRepositoryImpl> loaderProvider;

  public n.a.a<SqliteAddonRepository> sessionProvider;

  public n.a.a<DomainConfDao> storageProvider;

  public n.a.a<SettingsDao> syncProvider;

  public n.a.a<HistoryStore> repositoryProvider;

  public n.a.a<FileTabStore> notesProvider;

  public n.a.a<ForwardingTabStore> itemsProvider;

  public n.a.a<ItemListViewModel> viewModelProvider;

  public n.a.a<ViewModelFactory> viewModelFactoryProvider;

  // Fields are assigned in dependency order: each provider is built from ones assigned above it.
  // Moving a line above its inputs would pass null providers.
  public AppComponent(AppModule module, Application applicationParam) {
    m.a.c_2 applicationInstance = new m.a.c_2(applicationParam);
    this.contextProvider = m.a.b_2.b(new ApplicationContextProvider(module, applicationInstance));
    this.databaseProvider = m.a.b_2.b(new SharedPrefsStoreFactory(contextProvider));
    // Uses the shared singleton factory instead of a new instance.
    this.schedulerProvider = m.a.b_2.b(MemoryStoreFactory.InstanceHolder.INSTANCE);
    this.settingsProvider = m.a.b_2.b(new StoreProvider(databaseProvider, schedulerProvider));
    this.componentProvider = m.a.b_2.b(new ComponentProvider(module, contextProvider, settingsProvider));
    // The six data-access providers below all read from this one database holder provider.
    this.dataSourceProvider = m.a.b_2.b(new DatabaseHolderProvider(contextProvider));
    this.fileProvider = m.a.b_2.b(new BookmarkDaoFactory(dataSourceProvider));
    this.pageProvider = m.a.b_2.b(new HistoryRepositoryProvider(dataSourceProvider));
    this.loaderProvider = m.a.b_2.b(new FavoritesRepositoryProvider(dataSourceProvider));
    this.sessionProvider = m.a.b_2.b(new SqliteAddonRepositoryFactory(dataSourceProvider));
    this.storageProvider = m.a.b_2.b(new DomainConfDaoFactory(dataSourceProvider));
    this.syncProvider = m.a.b_2.b(new SettingsDaoFactory(dataSourceProvider));
    // Argument order must match the HistoryStoreProvider constructor; all six types differ, so a
    // swap fails to compile.
    this.repositoryProvider = m.a.b_2.b(new HistoryStoreProvider(fileProvider, pageProvider, loaderProvider, sessionProvider, storageProvider, syncProvider));
    // Not kept in a field and not wrapped like the others; it is only read by the file tab store
    // below.
    RestoredTabsFileProvider restoredTabsFileProvider = new RestoredTabsFileProvider(module, contextProvider);
    this.notesProvider = m.a.b_2.b(new FileTabStoreProvider(restoredTabsFileProvider));
    this.itemsProvider = m.a.b_2.b(new TabStoreProvider(notesProvider));
    // Stored as is, without the wrapping the providers above get, so what each get returns depends
    // on OfflinePresenterFactory alone.
    this.viewModelProvider = new OfflinePresenterFactory(repositoryProvider, settingsProvider);
    // Sized for its single entry. ItemListViewModel is the only key, so the factory resolves only
    // that class or a supertype of it.
    m.a.a.a_2 mapBuilder = new m.a.d_2.a<>(1);
    LinkedHashMap map = mapBuilder.a;
    // Rejects a null provider before it goes into the map.
    Objects.requireNonNull(viewModelProvider, "provider");
    map.put(ItemListViewModel.class, viewModelProvider);
    m.a.d_2 providerMapOfClassOfAndProviderOfViewModel = new m.a.d_2<>(mapBuilder.a);
    this.viewModelFactoryProvider = m.a.b_2.b(new ViewModelFactoryProvider(providerMapOfClassOfAndProviderOfViewModel));
  }

}
