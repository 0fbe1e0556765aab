package app.view;

import java.util.Comparator;

import app.config.HistoryItem;
import app.util.AppUtils;

public class ItemComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        HistoryItem historyItem1 = (HistoryItem) o1;
        HistoryItem historyItem2 = (HistoryItem) o2;
        boolean isFolder1 = historyItem1.isFolder();
        boolean isFolder2 = historyItem2.isFolder();
        if (isFolder1 || isFolder2) {
            if (isFolder1) {
                if (!isFolder2 || "folder://".equals(historyItem1.getUrl())) {
                    return -1;
                }
                if ("folder://".equals(historyItem2.getUrl())) {
                    return 1;
                }
            } else {
                return 1;
            }
        }
        // Two ordinary folders, or two non-folders, are ordered by comparing their pinyin strings
        // lexicographically.
        return AppUtils.toPinyin(historyItem1.getTitle().toUpperCase(), "").compareTo(AppUtils.toPinyin(historyItem2.getTitle().toUpperCase(), ""));
    }
}
