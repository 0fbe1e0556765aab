/*
 * Builds a new ItemListViewModel on every get call, from a HistoryStore and a SettingsStore taken
 * from the two injected providers.
 */
package app.bookmarks.ui;

import app.history.HistoryStore;
import app.settings.store.SettingsStore;

import javax.inject.Provider;

public final class OfflinePresenterFactory implements Provider {
    public final Provider<HistoryStore> repositoryProvider;
    public final Provider<SettingsStore> dataProvider;

    public OfflinePresenterFactory(Provider<HistoryStore> repositoryProvider, Provider<SettingsStore> dataProvider) {
        this.repositoryProvider = repositoryProvider;
        this.dataProvider = dataProvider;
    }

    @Override
    public Object get() {
        // Both providers are asked only here, at call time and not in the constructor, so each
        // view model gets whatever they yield at that moment.
        return new ItemListViewModel(this.repositoryProvider.get(), this.dataProvider.get());
    }
}
