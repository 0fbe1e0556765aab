/*
 * Orders OfflinePage objects newest first by lastModified.
 */
package app.documents;

import app.config.OfflinePage;

import java.util.Comparator;

public final class DateDescComparator implements Comparator {
    public static final DateDescComparator INSTANCE = new DateDescComparator();

    @Override
    public final int compare(Object left, Object right) {
        OfflinePage d1 = (OfflinePage) left;
        OfflinePage d2 = (OfflinePage) right;
        long time1 = d1.lastModified;
        long time2 = d2.lastModified;
        // Explicit comparisons avoid int overflow from subtracting longs; times 9 and 5 give -1,
        // putting 9 first.
        return (time1 == time2 ? 0 : (time1 > time2 ? -1 : 1));
    }
}
