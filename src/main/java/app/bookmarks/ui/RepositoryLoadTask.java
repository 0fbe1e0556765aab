/*
 * Callable that returns what the history repository's loadAll gives; showClearDialog runs it on
 * the io scheduler before building the age-range dialog.
 */
package app.bookmarks.ui;

import app.history.HistoryRepository;

import java.util.concurrent.Callable;

public class RepositoryLoadTask implements Callable {

    public final HistoryRepository repository;
    public RepositoryLoadTask(ItemListViewModel viewModel, HistoryRepository repository) {
        this.repository = repository;
    }

    @Override
    public final Object call() {
        return repository.loadAll();
    }
}
