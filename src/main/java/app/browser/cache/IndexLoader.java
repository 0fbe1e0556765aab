/*
 * Rebuilds a Store's bookkeeping from disk on a background thread. It records each file's
 * last-modified time, then overwrites the byte total and entry count with sums over the directory
 * listing.
 */
package app.browser.cache;

import java.io.File;

public class IndexLoader implements Runnable {
    public final DiskCache.Store store;

    public IndexLoader(DiskCache.Store store) {
        this.store = store;
    }

    @Override
    public void run() {
        File[] files = this.store.directory.listFiles();

        // listFiles returns null for a missing or unreadable directory, and the counters are then
        // left unchanged.
        if (files != null) {
            int totalBytes = 0;
            int entryCount = 0;
            for (File file : files) {
                totalBytes += (int) file.length();
                entryCount++;
                this.store.lastModified.put(file, file.lastModified());
            }
            this.store.totalBytes.set(totalBytes);
            this.store.entryCount.set(entryCount);
        }
    }
}
