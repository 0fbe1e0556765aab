package app.bookmarks.ui;

import app.history.HistoryStore;
import app.settings.store.SettingsStore;

public final class OfflinePresenterFactory implements n.a.a {
    public final n.a.a<HistoryStore> repositoryProvider;
    public final n.a.a<SettingsStore> dataProvider;

    public OfflinePresenterFactory(n.a.a<HistoryStore> repositoryProvider, n.a.a<SettingsStore> dataProvider) {
        this.repositoryProvider = repositoryProvider;
        this.dataProvider = dataProvider;
    }

    @Override
    public Object get() {
        // Every call builds a new ItemListViewModel from fresh get() calls on both providers.
        // Nothing is cached here.
        return new ItemListViewModel(this.repositoryProvider.get(), this.dataProvider.get());
    }
}
