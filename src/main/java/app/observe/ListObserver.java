/*
 * Callback contract through which ObservableList reports single-item updates, insertions and
 * removals, and whole-list replacements.
 */
package app.observe;

import java.util.List;

/**
 * Observer for list changes
 */
public interface ListObserver<T> {
    void onItemUpdated(int index, T updatedItem, Object payload);
    void onItemInserted(int index, T insertedItem);
    void onItemRemoved(int index, T removedItem);
    void onItemsReplaced(List<T> newItems);
}
