/*
 * Orders DownloadTasks newest first by createdAt; ties go to the larger id first, and Long.compare
 * turns the difference into its sign.
 */
package app.download3;

import java.util.Comparator;

import download.store.model.DownloadTask;

public final class TaskComparator implements Comparator {

    public static final TaskComparator INSTANCE = new TaskComparator();

    @Override
    public final int compare(Object o, Object o2) {
        DownloadTask t1 = (DownloadTask) o;
        DownloadTask t2 = (DownloadTask) o2;
        int filter = DownloadListFragment.DEFAULT_FILTER;
        // most recent items first
        long data = t2.createdAt - t1.createdAt;
        if (data == 0) {
            data = t2.id - t1.id;
        }
        return Long.compare(data, 0L);
    }

}
