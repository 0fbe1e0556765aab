package app.selection;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Selected positions live in a set, so adding a position twice changes nothing and the count stays
 * the same.
 */
public class SelectionSet {

    public interface Listener {
        void onSelectionCountChanged(int selectedCount);

        void onActiveChanged(boolean active);
    }

    public boolean active = false;
    public final HashSet<Integer> selected = new HashSet<>();
    public SelectionSet.Listener listener = null;

    /**
     * add positions [startPosition, endPosition) into selection.
     */
    public void addRange(int startPosition, int endPosition) {
        int i = startPosition;

        // A range with start >= end adds nothing, but the listener is still called.
        for (; i < endPosition; i++) {
            selected.add(i);
        }

        if (listener != null) {
            listener.onSelectionCountChanged(selected.size());
        }
    }

    /**
     * remove positions [startPosition, endPosition) from selection.
     */
    public void removeRange(int startPosition, int endPosition) {
        int i = startPosition;

        for (; i < endPosition; i++) {
            // HashSet has only remove(Object), so i is boxed and removed by value, not by index.
            selected.remove(i);
        }

        if (listener != null) {
            listener.onSelectionCountChanged(selected.size());
        }
    }

    /**
     * Toggle the selection state of the given position and update the
     * selected items cache.
     *
     * @param position the position to toggle
     * @return true if the position is selected afterwards
     */
    public boolean toggle(int position) {
        // True means the position was absent and is being added.
        boolean isSelected = !selected.contains(position);
        if (isSelected) {
            selected.add(position);
        } else {
            selected.remove(position);
        }

        if (listener != null) {
            listener.onSelectionCountChanged(selected.size());
        }

        return isSelected;
    }

    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }

        this.active = active;
        // Deactivating drops every selection; activating keeps the current set. Only
        // onActiveChanged fires here, never a count change.
        if (!active) {
            selected.clear();
        }

        if (listener != null) {
            listener.onActiveChanged(active);
        }
    }

    /**
     * Take a snapshot of selection, the result array has no order unless sorted.
     *
     * @param sort sort the result in descending order or not
     * @return the set of selected positions
     */
    public int[] selectedArray(boolean sort) {
        int[] poses = new int[selected.size()];

        int i = 0;
        for (Integer pos : selected) {
            poses[i++] = pos;
        }

        if (sort) {
            // Ascending sort followed by an in-place reverse gives descending order, e.g. {3,1,7}
            // becomes {1,3,7}, then {7,3,1}.
            Arrays.sort(poses);

            // reverse the order
            int end;
            // Swaps from both ends until they meet; for odd lengths the middle element stays put.
            for (i = 0, end = poses.length - 1; i < end; i++, end--) {
                int val = poses[i];
                poses[i] = poses[end];
                poses[end] = val;
            }
        }

        return poses;
    }

    /**
     * Returns the number of items selected.
     *
     * @return selected item count
     */
    public int size() {
        return selected.size();
    }

    /** The selected set, under the name other callers use. */
    public final HashSet<Integer> positions = selected;
}
