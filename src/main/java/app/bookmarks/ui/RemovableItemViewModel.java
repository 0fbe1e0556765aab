package app.bookmarks.ui;

import app.config.OfflinePage;
import app.documents.DocumentStore;

import java.util.List;

public class RemovableItemViewModel extends h.b.k.a.a {
    public final DocumentStore repository;
    public final c.j.r<List<OfflinePage>> items;
    public final c.j.r<Boolean> busy;
    public boolean pending;

    public RemovableItemViewModel(final DocumentStore repository) {
        this.items = new c.j.r<>();
        this.busy = new c.j.r<>();
        this.pending = false;
        this.repository = repository;
    }

    /**
     * Returns null and leaves the store alone when there is no list or the index is out of range.
     * Otherwise the held list is changed in place.
     */
    public OfflinePage removeItemAt(final int index) {
        final List<OfflinePage> items = this.items.d();

        if (items != null && index >= 0 && index < items.size()) {
            final OfflinePage item = items.remove(index);
            this.repository.removeDocument(item);
            if (items.isEmpty()) {
                busy.k(true);
            }
            return item;
        }

        return null;
    }
}
