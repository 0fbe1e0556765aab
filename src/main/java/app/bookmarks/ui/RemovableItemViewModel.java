/*
 * Holds a list of OfflinePage items and a busy flag as LiveData over a DocumentStore. Removing an
 * item drops it from the list in place, deletes it from the store, and sets busy once the list is
 * empty.
 */
package app.bookmarks.ui;

import androidx.lifecycle.MutableLiveData;

import app.config.OfflinePage;
import app.documents.DocumentStore;

import core.base.arch.viewmodel.ScopedViewModel;

import java.util.List;

public class RemovableItemViewModel extends ScopedViewModel {
    public final DocumentStore repository;
    public final MutableLiveData<List<OfflinePage>> items;
    public final MutableLiveData<Boolean> busy;
    public boolean pending;

    public RemovableItemViewModel(final DocumentStore repository) {
        this.items = new MutableLiveData<>();
        this.busy = new MutableLiveData<>();
        this.pending = false;
        this.repository = repository;
    }

    /**
     * Returns the removed page, or null when the list is unset or the index is out of range; no
     * new value is set on items.
     */
    public OfflinePage removeItemAt(final int index) {
        final List<OfflinePage> items = this.items.getValue();

        if (items != null && index >= 0 && index < items.size()) {
            final OfflinePage item = items.remove(index);
            this.repository.removeDocument(item);
            if (items.isEmpty()) {
                busy.setValue(true);
            }
            return item;
        }

        return null;
    }
}
