package app.bookmarks.ui;

import app.config.HistoryItem;
import app.history.HistoryRepository;

import java.util.List;

public class ListConsumer implements f.a.a.e.c_2 {
    public final HistoryRepository repository;

    public ListConsumer(final ItemListViewModel viewModel, final HistoryRepository repository){
        this.repository = repository;
    }

    /**
     * Stores the mapped entries, already carrying their new folder, through repository.update.
     */
    @Override
    public final void a(final Object items) {
        repository.update((List<HistoryItem>) items);
    }
}
