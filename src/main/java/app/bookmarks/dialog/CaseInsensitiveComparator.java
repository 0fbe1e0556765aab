package app.bookmarks.dialog;

import java.util.Comparator;

/**
 * Orders folder names by their upper-cased forms, so differences in case alone do not decide
 * order.
 */
public final class CaseInsensitiveComparator implements Comparator {

    public static final CaseInsensitiveComparator INSTANCE = new CaseInsensitiveComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        return f.a.a.i.a.h1(((String) obj).toUpperCase(), "").compareTo(f.a.a.i.a.h1(((String) obj2).toUpperCase(), ""));
    }
}
