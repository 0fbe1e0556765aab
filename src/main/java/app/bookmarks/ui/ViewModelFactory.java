/*
 * javax.inject Provider that builds a new RemovableItemViewModel on each get, fetching a
 * DocumentCache from the wrapped provider every time and using it as the DocumentStore.
 */
package app.bookmarks.ui;

import app.documents.DocumentCache;
import app.documents.DocumentStore;

import javax.inject.Provider;

public final class ViewModelFactory implements Provider {
    public final Provider<DocumentCache> repositoryProvider;

    public ViewModelFactory(final Provider<DocumentCache> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public final Object get() {
        final DocumentStore repository = repositoryProvider.get();
        return new RemovableItemViewModel(repository);
    }
}
