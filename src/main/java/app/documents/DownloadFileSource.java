/*
 * Lists saved PDF and MHT documents from an app-private "offline" folder and, below Android Q, the
 * public Downloads directory. Entries that start with the file separator are scanned as
 * directories on disk; on Q and later any other entry is matched by relative path against
 * MediaStore Downloads. Each file or row passes through buildDocument, which drops unsupported
 * types and strips the extension from the name. Results from all folders are merged and sorted
 * newest first, and deletion goes through BrowserUtils.deleteUri with the application context.
 */
package app.documents;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.config.OfflinePage;
import app.util2.BrowserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import timber.log.Timber;

public class DownloadFileSource implements DocumentSource {
    public static final int ORDER_DEFAULT;
    public final Context appContext;
    public final String[] folders;

    static {
        ORDER_DEFAULT = 0;
        String downloadsDir = Environment.DIRECTORY_DOWNLOADS;
        char separator = File.separatorChar;
    }

    public DownloadFileSource(Context context) {
        // Holding the application context rather than the given one keeps this long-lived source
        // from pinning a shorter-lived context.
        this.appContext = context.getApplicationContext();
        // One folder on Q and later, two below; the second slot is filled only below Q, so no slot
        // stays null.
        this.folders = new String[Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 1 : 2];
        this.folders[0] = BrowserUtils.getFilesSubdir(context, "offline");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            this.folders[1] = BrowserUtils.buildStoragePath(Environment.DIRECTORY_DOWNLOADS, null);
        }
    }

    @Override // app.documents.DocumentSource
    public boolean deleteDocument(OfflinePage offlinePage) {
        Uri uri;
        if (offlinePage != null && (uri = offlinePage.fileUri) != null) {
            return BrowserUtils.deleteUri(this.appContext, uri);
        }
        return false;
    }

    @Override // app.documents.DocumentSource
    public List<OfflinePage> listDocuments() {
        Cursor cursor;
        ArrayList documents = new ArrayList();
        for (String folder : this.folders) {
            ArrayList folderDocuments = new ArrayList();
            // An absolute path is listed straight from the file system.
            if (folder.charAt(0) == File.separatorChar) {
                if (!folder.isEmpty() && folder.charAt(0) == File.separatorChar) {
                    File file = new File(folder);
                    // Only a readable, existing directory is scanned; a plain file at that path is
                    // ignored.
                    if (file.canRead() && file.exists() && !file.isFile()) {
                        File[] files = file.listFiles();
                        if (files != null && files.length != 0) {
                            // Outside the app's own folder only PDF files are listed.
                            boolean pdfOnly = !folder.contains("pridelin.blink");
                            for (File child : files) {
                                // No MIME type is passed for disk files, so buildDocument decides
                                // by file extension alone.
                                OfflinePage doc = buildDocument(Uri.fromFile(child), child.getName(), null, child.lastModified(), child.length());
                                if (doc != null && (!pdfOnly || "application/pdf".equals(doc.mimeType))) {
                                    folderDocuments.add(doc);
                                }
                            }
                        }
                    }
                }
            } else if (this.appContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ArrayList mediaDocuments = new ArrayList();
                Uri contentUri = MediaStore.Downloads.getContentUri("external");
                String[] projection = {"_id", "_display_name", "date_added", "mime_type", "_size"};
                try {
                    // A failed query is logged and treated as no rows.
                    cursor = this.appContext.getApplicationContext().getContentResolver().query(contentUri, projection, "relative_path like ?", new String[]{folder + "%"}, "date_added DESC");
                } catch (Exception e) {
                    Timber.w(e);
                    cursor = null;
                }
                if (cursor != null) {
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    int nameColumn = cursor.getColumnIndexOrThrow("_display_name");
                    int dateColumn = cursor.getColumnIndexOrThrow("date_added");
                    int mimeColumn = cursor.getColumnIndexOrThrow("mime_type");
                    int sizeColumn = cursor.getColumnIndexOrThrow("_size");
                    while (cursor.moveToNext()) {
                        // date_added is in seconds and is multiplied by 1000 to match
                        // File.lastModified milliseconds, e.g. 60 becomes 60000; the PDF-only
                        // filter is not applied here, so MHT rows are kept too.
                        OfflinePage mediaDoc = buildDocument(ContentUris.withAppendedId(contentUri, cursor.getLong(idColumn)), cursor.getString(nameColumn), cursor.getString(mimeColumn), cursor.getLong(dateColumn) * 1000, cursor.getLong(sizeColumn));
                        if (mediaDoc != null) {
                            mediaDocuments.add(mediaDoc);
                        }
                    }
                    cursor.close();
                }
                folderDocuments = mediaDocuments;
            }
            // Documents from every folder are merged before sorting.
            documents.addAll(folderDocuments);
        }
        // Each folder's results are in their own order, so the merged list is sorted again by
        // time.
        Collections.sort(documents, DocumentDateComparator.INSTANCE);
        return documents;
    }

    /**
     * Turns one file or MediaStore row into an OfflinePage, or returns null for a null URI or an
     * unsupported type.
     */
    public final OfflinePage buildDocument(Uri uri, String name, String mimeType, long lastModified, long sizeBytes) {
        String extension;
        if (uri == null) {
            return null;
        }
        // A missing name is looked up from the URI, and "Untitled" is the last resort.
        if (name == null || name.isEmpty()) {
            name = BrowserUtils.getDisplayName(this.appContext, uri);
        }
        if (name == null || name.isEmpty()) {
            name = "Untitled";
        }
        // 46 is the code for '.', and the last dot is used, so "a.b.PDF" yields the extension
        // "pdf".
        int dotIndex = name.lastIndexOf(46);
        if (dotIndex >= 0) {
            extension = name.substring(dotIndex + 1).toLowerCase(Locale.ROOT);
        } else {
            extension = null;
        }
        // MHT is recognized by MIME type or by the ".mht" extension, and its MIME type is
        // normalized to multipart/related.
        if ("multipart/related".equals(mimeType) || "mht".equals(extension)) {
            mimeType = "multipart/related";
        } else {
            // Anything else must be PDF by MIME type or extension; "notes.txt" with no MIME type
            // returns null.
            if (!"application/pdf".equals(mimeType) && !"pdf".equals(extension)) {
                return null;
            }
            mimeType = "application/pdf";
        }
        OfflinePage offlinePage = new OfflinePage(uri);
        // Strips the extension only when the dot is not the first character, so "report.pdf"
        // becomes "report" while ".pdf" keeps its whole name.
        if (dotIndex > 0) {
            name = name.substring(0, dotIndex);
        }
        offlinePage.name = name;
        offlinePage.mimeType = mimeType;
        offlinePage.sizeBytes = sizeBytes;
        offlinePage.lastModified = lastModified;
        return offlinePage;
    }
}
