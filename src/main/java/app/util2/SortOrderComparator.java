package app.util2;

import java.util.Comparator;

import app.config.HistoryItem;
import app.util.AppUtils;

/**
 * Sorts items by folder, order and title
 */
public final class SortOrderComparator implements Comparator<HistoryItem> {

    public static final SortOrderComparator INSTANCE = new SortOrderComparator();

    @Override
    public final int compare(HistoryItem lhs, HistoryItem rhs) {
        // Items with a folder sort after items without one
        boolean lhsIsFolder = lhs.folder != null && !lhs.folder.isEmpty();
        boolean rhsIsFolder = rhs.folder != null && !rhs.folder.isEmpty();
        // Null and empty folders count as no folder, and such items come first.
        if (lhsIsFolder != rhsIsFolder) {
            return lhsIsFolder ? 1 : -1;
        } else if (lhsIsFolder && !lhs.folder.equals(rhs.folder)) {
            // Different folders: compare by folder name
            return AppUtils.toPinyin(rhs.folder.toUpperCase(),"").compareTo(AppUtils.toPinyin(lhs.folder.toUpperCase(),""));
        }

        // Correct while the difference of two order values fits in an int.
        if (lhs.order != rhs.order) {
            // Higher order first
            return rhs.order - lhs.order;
        }

        // Titles also sort descending by pinyin. getTitle must not return null.
        return AppUtils.toPinyin(rhs.getTitle().toUpperCase(),"").compareTo(AppUtils.toPinyin(lhs.getTitle().toUpperCase(),""));
    }
}
