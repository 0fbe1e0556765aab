/*
 * Orders names by comparing the results of AppUtils.toPinyin on their upper-cased forms, so letter
 * case alone does not change the order. FolderListCallable sorts with it.
 */
package app.folder.model;

import java.util.Comparator;
import app.util.AppUtils;

public final class CaseInsensitiveComparator implements Comparator {

    public static final CaseInsensitiveComparator INSTANCE = new CaseInsensitiveComparator();

    @Override
    public final int compare(final Object obj1, final Object obj2) {
        final String s1 = ((String) obj1).toUpperCase();
        final String s2 = ((String) obj2).toUpperCase();
        return AppUtils.toPinyin(s1, "").compareTo(AppUtils.toPinyin(s2, ""));
    }
}
