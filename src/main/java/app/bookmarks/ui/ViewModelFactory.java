package app.bookmarks.ui;

import app.documents.DocumentCache;
import app.documents.DocumentStore;

public final class ViewModelFactory implements n.a.a {
    public final n.a.a<DocumentCache> repositoryProvider;

    public ViewModelFactory(final n.a.a<DocumentCache> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    /**
     * Each call builds a new view model and fetches the store from the provider again.
     */
    @Override
    public final Object get() {
        final DocumentStore repository = repositoryProvider.get();
        return new RemovableItemViewModel(repository);
    }
}
