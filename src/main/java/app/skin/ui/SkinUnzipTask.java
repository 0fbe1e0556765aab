/*
 * Extracts a picked zip into a folder under the fragment's skinDir and reports the result as an
 * Optional FolderEntry. It first learns the archive's size, from the file for file URIs or from
 * the _size column otherwise. It then derives the folder name from the display name and unzips
 * entry by entry. It rejects any folder or entry path whose canonical form leaves the skin
 * directory. An unknown or too large size, a missing name or any exception during extraction
 * yields an empty Optional.
 */
package app.skin.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.storage.folders.FolderEntry;
import app.util.AppUtils;
import app.util2.BrowserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import app.intent.contract.Optional;

import timber.log.Timber;

public class SkinUnzipTask implements Callable {
    public final SkinListFragment fragment;
    public final Uri uri;
    
    public SkinUnzipTask(final SkinListFragment fragment, final Uri uri) {
        super();
        this.fragment = fragment;
        this.uri = uri;
    }
    
    @Override
    public final Object call() throws Exception {
        final SkinListFragment fragment = this.fragment;
        final Uri uri = this.uri;
        final String displayName = BrowserUtils.getDisplayName(fragment.requireContext(), uri);
        final Context context = fragment.requireContext();
        // -1 marks an unknown size, which makes the archive rejected below; a failed or empty
        // _size query leaves it at -1.
        long size = -1L;
        if (uri != null) {
            if (BrowserUtils.isFileUri(uri)) {
                if (uri.getPath() == null) {
                    size = 0L;
                }
                else {
                    size = new File(uri.getPath()).length();
                }
            }
            else {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, new String[] { "_size" }, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        size = cursor.getLong(0);
                    }
                }
                catch (Exception ex) {
                    Timber.w(ex);
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        final Optional result;
        // archives larger than 12 MiB are rejected
        if (displayName != null && size >= 0L && size <= 12582912L) {
            final InputStream uriStream = BrowserUtils.openUriStream(fragment.requireContext(), uri);
            // The suffix is dropped only when the found character lies within the last five
            // characters: for a name of length 8 its index must be at least 3.
            final int lastIndex = displayName.lastIndexOf(46);
            // drop a short file extension to get the folder name
            final String folderName = lastIndex >= 0 && lastIndex >= displayName.length() - 5 ? displayName.substring(0, lastIndex) : displayName;
            final File file = new File(fragment.skinDir, folderName);
            Timber.d("unzip to %s", new Object[] { file.getAbsolutePath() });
            final String absolutePath = file.getAbsolutePath();
            boolean unzipped = false;
            ZipInputStream zipInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // A display name can contain separators or parent references, so the target folder
                // must resolve inside skinDir before anything is written.
                if (!isWithin(new File(fragment.skinDir).getCanonicalPath(), file)) {
                    throw new ZipException("Illegal skin name: " + folderName);
                }
                final String basePath = file.getCanonicalPath();
                zipInputStream = new ZipInputStream(uriStream);
                while (true) {
                    final ZipEntry nextEntry = zipInputStream.getNextEntry();
                    if (nextEntry == null) {
                        zipInputStream.close();
                        unzipped = true;
                        break;
                    }
                    final String name = nextEntry.getName();
                    Timber.d("curren name: %s", new Object[] { name });
                    if (nextEntry.isDirectory()) {
                        // Directory entry names end with a separator, which is cut off. The skin
                        // folder itself is allowed as well as anything inside it.
                        final File dir = new File(absolutePath + File.separator + name.substring(0, name.length() - 1));
                        if (!dir.getCanonicalPath().equals(basePath) && !isWithin(basePath, dir)) {
                            throw new ZipException("Illegal zip path name: " + name);
                        }
                        dir.mkdirs();
                        continue;
                    }
                    final File entryFile = new File(absolutePath + File.separator + name);
                    // An entry whose canonical path falls outside the skin folder aborts the whole
                    // extraction.
                    if (!isWithin(basePath, entryFile)) {
                        throw new ZipException("Illegal zip path name: " + name);
                    }
                    // Parent folders are created here because a file entry may come before its
                    // directory entry or have none.
                    if (!entryFile.exists()) {
                        entryFile.getParentFile().mkdirs();
                        entryFile.createNewFile();
                    }
                    // An existing file of the same name is truncated and overwritten, which is how
                    // a re-import replaces a skin.
                    fileOutputStream = new FileOutputStream(entryFile);
                    final byte[] array = new byte[1024];
                    while (true) {
                        final int read = zipInputStream.read(array);
                        // -1 marks the end of the current entry, not the end of the archive; the
                        // outer loop then moves to the next entry.
                        if (read == -1) {
                            fileOutputStream.close();
                            break;
                        }
                        fileOutputStream.write(array, 0, read);
                        fileOutputStream.flush();
                    }
                }
            }
            catch (Exception ex) {
                // Any failure leaves unzipped false, so the result is empty even though some files
                // may already be written.
                Timber.e(ex);
            }
            finally {
                AppUtils.closeQuietly(fileOutputStream);
                AppUtils.closeQuietly(zipInputStream);
                AppUtils.closeQuietly(uriStream);
            }
            // Success needs a full pass and an existing folder: an archive with no entries
            // finishes the loop but creates no folder, so it still yields an empty result.
            result = Optional.ofNullable(unzipped && file.exists() ? new FolderEntry(file.getName(), file.getName(), file.lastModified()) : null);
        }
        else {
            result = Optional.ofNullable(null);
        }
        return result;
    }
    
    /**
     * The separator is appended before the prefix test, so "/skins/dark2" does not count as inside
     * "/skins/dark".
     */
    private static boolean isWithin(final String basePath, final File file) throws IOException {
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }
}
