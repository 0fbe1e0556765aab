/*
 * Implements a bounded file cache keyed by strings. Each key maps to a file in one directory,
 * named by the key's hashCode. Store tracks each file's last-modified time, the total bytes and
 * the entry count, and add evicts the oldest files whenever the entry limit or byte capacity would
 * be exceeded. Store's constructor starts an IndexLoader thread to rebuild this bookkeeping from
 * the directory, so the counts read zero until it finishes. write compresses a bitmap to PNG and
 * registers the file; read refreshes the entry, discards expired data and strips a timestamp
 * prefix.
 */
package app.browser.cache;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.util.AppUtils;
import app.util.StringUtils;

public class DiskCache {
    public static Map<String, DiskCache> instances = new HashMap();
    public Store store;

    public static class Store {
        /**
         * The map is synchronized per call, but iterating it needs the explicit lock taken in
         * evictOldest; values are epoch milliseconds used to pick the eviction victim.
         */
        public final Map<File, Long> lastModified = Collections.synchronizedMap(new HashMap());
        public File directory;
        public final long capacity;
        public final int maxEntries;
        public final AtomicLong totalBytes;
        public final AtomicInteger entryCount;

        public Store(File dir, long capacity, int maxEntries) {
            this.directory = dir;
            this.capacity = capacity;
            this.maxEntries = maxEntries;
            this.totalBytes = new AtomicLong();
            this.entryCount = new AtomicInteger();
            new Thread(new IndexLoader(this)).start();
        }

        public static void add(Store store, File file) {
            int n;
            for (n = store.entryCount.get(); n + 1 > store.maxEntries; n = store.entryCount.addAndGet(-1)) {
                long size = store.evictOldest();
                store.totalBytes.addAndGet(-size);
            }

            store.entryCount.addAndGet(1);
            long size = file.length();

            long total;
            long evicted;
            // This loop evicts until the new file fits. For example, with capacity 1000, total 900
            // and a 200-byte file, files are evicted until the total is at most 800.
            for (total = store.totalBytes.get(); total + size > store.capacity; total = store.totalBytes.addAndGet(-evicted)) {
                evicted = store.evictOldest();
            }

            store.totalBytes.addAndGet(size);
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            // Recording the same timestamp on disk and in the map makes the new file the last
            // candidate for eviction.
            store.lastModified.put(file, now);
        }

        /**
         * Scans every entry under the map's lock for the smallest timestamp; on a tie the first
         * entry found is kept. The map entry is removed only if the file is deleted or already
         * gone, but its size is returned either way, and an empty map returns 0.
         */
        public final long evictOldest() {
            if (this.lastModified.isEmpty()) {
                return 0L;
            } else {
                File fileToEvict = null;
                Long lastModifiedToEvict = null;
                Set<Map.Entry<File, Long>> entrySet = this.lastModified.entrySet();
                synchronized (this.lastModified) {
                    for (Map.Entry<File, Long> fileEntry : entrySet) {
                        if (fileToEvict == null) {
                            fileToEvict = fileEntry.getKey();
                            lastModifiedToEvict = fileEntry.getValue();
                        } else {
                            Long entryLastModified = fileEntry.getValue();
                            if (entryLastModified < lastModifiedToEvict) {
                                fileToEvict = fileEntry.getKey();
                                lastModifiedToEvict = entryLastModified;
                            }
                        }
                    }
                }

                // The length is read before deletion, because a deleted file reports length 0.
                long size = fileToEvict.length();
                if (fileToEvict.delete() || !fileToEvict.exists()) {
                    this.lastModified.remove(fileToEvict);
                    return size;
                }
                return size;
            }
        }

        /**
         * Refreshes both the disk timestamp and the map entry, so recently read keys are evicted
         * last. For a key with no file the map still gains an entry, which eviction later removes
         * because the file does not exist.
         */
        public final File touch(String key) {
            File file = this.fileFor(key);
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            this.lastModified.put(file, now);
            return file;
        }

        public final File fileFor(String key) {
            // The file name is the key's decimal hashCode, so two keys with equal hash codes share
            // one file.
            return new File(this.directory, "" + key.hashCode());
        }

    }

    public DiskCache(File directory, long maxSize, int maxEntries) {
        // A directory that is missing and cannot be created aborts construction with a
        // RuntimeException.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new RuntimeException(StringUtils.newBuilder("can't make dirs in ").append(directory.getAbsolutePath()).toString());
        } else {
            this.store = new Store(directory, maxSize, maxEntries);
        }
    }

    public void write(String key, Bitmap bitmap) {
        byte[] biBytes = null;

        if (null != bitmap) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            biBytes = baos.toByteArray();
        }

        FileOutputStream fos = null;
        File file = this.store.fileFor(key);
        try {
            // Opening the stream truncates any existing file for a key with the same hash.
            fos = new FileOutputStream(file);
            fos.write(biBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // Because this call sits in finally, the file is registered and counted even when
            // writing fails.
            Store.add(this.store, file);
        }
    }

    public byte[] read(String key) {
        RandomAccessFile raf = null;
        try {
            // The entry is touched before the existence check, so even a miss updates its
            // timestamp.
            File file = this.store.touch(key);
            if (!file.exists()) {
                return null;
            } else {
                raf = new RandomAccessFile(file, "r");
                // The length is cast to int, which limits a single entry to under 2 GB.
                int length = (int) raf.length();
                byte[] bytes = new byte[length];
                raf.read(bytes);

                // When AppUtils.isExpired flags the contents, the file is closed, deleted and
                // reported as a miss.
                if (AppUtils.isExpired(bytes)) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    this.store.touch(key).delete();
                    return null;
                }

                if (AppUtils.isTimestampedEntry(bytes)) {
                    // The start index is one past the first space byte; for example, a space at
                    // index 13 keeps bytes 14 through length.
                    int start = AppUtils.indexOfByte(bytes, ' ') + 1;
                    bytes = AppUtils.copyBytes(bytes, start, length);
                }

                return bytes;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
