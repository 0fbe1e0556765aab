/*
 * Callable that looks up documents by title in the view model's DocumentStore; the view model and
 * query are fixed at construction, and the store is read when call runs.
 */
package app.bookmarks.ui;

import app.documents.DocumentStore;

import java.util.concurrent.Callable;

public class ItemFetchTask implements Callable {
    public final RemovableItemViewModel viewModel;
    public final String query;

    public ItemFetchTask(final RemovableItemViewModel viewModel, final String query) {
        this.viewModel = viewModel;
        this.query = query;
    }

    @Override
    public final Object call() {
        final RemovableItemViewModel viewModel = this.viewModel;
        final String query = this.query;

        final DocumentStore repository = viewModel.repository;
        return repository.findByTitle(query);
    }
}
