/*
 * Orders OfflinePage objects newest first by lastModified, with equal times comparing as 0.
 * DownloadFileSource uses it to put documents merged from several folders into one order.
 */
package app.documents;

import app.config.OfflinePage;

import java.util.Comparator;

public final class DocumentDateComparator implements Comparator {
    public static final DocumentDateComparator INSTANCE = new DocumentDateComparator();

    @Override
    public final int compare(Object left, Object right) {
        int compareResult = DownloadFileSource.ORDER_DEFAULT;
        OfflinePage d1 = (OfflinePage) left;
        OfflinePage d2 = (OfflinePage) right;
        long time1 = d1.lastModified;
        long time2 = d2.lastModified;
        return (time1 == time2 ? 0 : (time1 > time2 ? -1 : 1));
    }
}
