/*
 * Orders folder names by upper-casing both strings, passing each through AppUtils.toPinyin, and
 * comparing the results with String.compareTo.
 */
package app.bookmarks.dialog;

import app.util.AppUtils;

import java.util.Comparator;

public final class CaseInsensitiveComparator implements Comparator {

    public static final CaseInsensitiveComparator INSTANCE = new CaseInsensitiveComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        return AppUtils.toPinyin(((String) obj).toUpperCase(), "").compareTo(AppUtils.toPinyin(((String) obj2).toUpperCase(), ""));
    }
}
