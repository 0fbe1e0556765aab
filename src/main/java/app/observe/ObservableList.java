/*
 * ArrayList wrapper that tells each registered ListObserver about replacements and removals after
 * applying them.
 */
package app.observe;

import java.util.ArrayList;
import java.util.List;

/**
 * List that notifies its observers of changes
 */
public class ObservableList<T> {
    
    public final List<T> items = new ArrayList<>();
    /**
     * Null by default, so changes are applied silently until a list of observers is assigned.
     */
    public List<ListObserver<T>> observers = null;

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        if (observers != null) {
            for (ListObserver<T> o : observers) {
                // Observers receive the internal list itself, not a copy.
                o.onItemsReplaced(this.items);
            }
        }
    }

    public void removeItem(int index) {
        // An out-of-range index throws from ArrayList.remove before any observer is notified.
        T removed = items.remove(index);
        if (observers != null) {
            for (ListObserver<T> o : observers) {
                o.onItemRemoved(index, removed);
            }
        }
    }

    public T getItem(int index) {
        return items.get(index);
    }
}
