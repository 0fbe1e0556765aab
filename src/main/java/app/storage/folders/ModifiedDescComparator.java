package app.storage.folders;

import java.util.Comparator;

/**
 * ModifiedDescComparator is utility class to provide comparator of modified time descending
 * for {@link java.util.Collections#sort(java.util.List, Comparator)}.
 */
public final class ModifiedDescComparator implements Comparator {
    public static final ModifiedDescComparator NEWEST_FIRST = new ModifiedDescComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // Casts throw ClassCastException for anything but FolderEntry. Later times sort first, and
        // equal times return 0, so a stable sort keeps their order.
        FolderEntry f1 = (FolderEntry) o1, f2 = (FolderEntry) o2;
        if (f1.lastModified == f2.lastModified) return 0;
        else if (f1.lastModified > f2.lastModified) return -1;
        else return 1;
    }
}
