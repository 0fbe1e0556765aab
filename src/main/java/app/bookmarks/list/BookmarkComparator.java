package app.bookmarks.list;

import app.config.HistoryItem;
import app.util.AppUtils;

import java.util.Comparator;

public class BookmarkComparator implements Comparator {
    /**
     * Sort mode for comparison of items.
     * 1 = descending by order
     * 2 = by title only
     * otherwise ascending by order
     */
    public int sortMode;

    public BookmarkComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        HistoryItem item1 = (HistoryItem) obj1;
        HistoryItem item2 = (HistoryItem) obj2;

        int result = 0;

        boolean item1Folder = item1.isFolder();
        boolean item2Folder = item2.isFolder();

        // keep folders at top
        if (item1Folder || item2Folder) {
            if (item1Folder) {
                // item1 comes first if item2 is not a folder
                if (!item2Folder) {
                    return -1;
                }
            } else {
                // item2 comes first since only it is a folder
                if (!item1Folder) {
                    return 1;
                }
            }
            // both are folders here
            if (!"folder://".equals(item1.getUrl())) {
                if ("folder://".equals(item2.getUrl())) {
                    return 1;
                }
            } else {
                return -1;
            }

        } else {

            // both are not folders here

            if (sortMode == 1) {
                // Mode 1 reverses order. Mode 2 leaves result at 0, so the title comparison below
                // decides alone.
                result = item2.order - item1.order;
            } else if (sortMode == 2) {
                result = 0;
            } else {
                result = item1.order - item2.order;
            }

        }

        if (result == 0) {
            String pinyin1 = AppUtils.toPinyin(item1.getTitle().toUpperCase(), "");
            String pinyin2 = AppUtils.toPinyin(item2.getTitle().toUpperCase(), "");
            return pinyin1.compareTo(pinyin2);
        }
        return result;
    }
}
