/*
 * Writes each emitted list of HistoryItem objects to the HistoryRepository through update; the
 * folder move in FolderResultListener runs it before the reload.
 */
package app.bookmarks.ui;

import app.config.HistoryItem;
import app.history.HistoryRepository;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class ListConsumer implements Consumer {
    public final HistoryRepository repository;

    public ListConsumer(final ItemListViewModel viewModel, final HistoryRepository repository){
        this.repository = repository;
    }

    @Override
    public final void accept(final Object items) {
        repository.update((List<HistoryItem>) items);
    }
}
