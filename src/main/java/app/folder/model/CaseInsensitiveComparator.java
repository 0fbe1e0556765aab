package app.folder.model;

import java.util.Comparator;

public final class CaseInsensitiveComparator implements Comparator {

    public static final CaseInsensitiveComparator INSTANCE = new CaseInsensitiveComparator();

    /**
     * Upper-cases both names before comparing so case does not affect order. Null or non-String
     * values throw.
     */
    @Override
    public final int compare(final Object obj1, final Object obj2) {
        final String s1 = ((String) obj1).toUpperCase();
        final String s2 = ((String) obj2).toUpperCase();
        return f.a.a.i.a.h1(s1, "").compareTo(f.a.a.i.a.h1(s2, ""));
    }
}
