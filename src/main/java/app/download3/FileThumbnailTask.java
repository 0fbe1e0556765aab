/*
 * Builds the small icon for one download item. For image and video icons it loads a 24dp thumbnail
 * of task.fileUri; for the svg_book_opened icon it reads the file as a package archive and takes
 * its app icon; other icon ids get no preview. The result pairs task.id with an ItemIcon holding
 * the given icon id and the preview, which is null whenever nothing could be loaded.
 * PreviewPresentPredicate can then drop those pairs.
 */
package app.download3;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;

import androidx.core.util.Pair;

import java.io.IOException;
import java.util.concurrent.Callable;

import app.ui.RoundedBitmapDrawable;
import app.ui.util.UiUtils;
import app.util.AppUtils;
import download.store.model.DownloadTask;
import pridelin.blink.R;

public class FileThumbnailTask implements Callable<Pair<?, ItemIcon>> {
    public final DownloadAdapter request;
    public final int iconResId;
    public final Context context;
    public final DownloadTask task;

    public FileThumbnailTask(DownloadAdapter request, int iconResId, Context context, DownloadTask task) {
        this.request = request;
        this.iconResId = iconResId;
        this.context = context;
        this.task = task;
    }

    @Override
    public Pair<?, ItemIcon> call() {

        int iconResId = this.iconResId;
        Context context = this.context;
        DownloadTask task = this.task;

        Drawable preview = null;
        // Only image and video icons look for a media thumbnail.
        if (iconResId == R.drawable.svg_image || iconResId == R.drawable.svg_video) {
            Uri uri = task.fileUri;
            boolean image = iconResId == R.drawable.svg_image;
            // Thumbnail edge length in pixels, for both the legacy and the newer lookup.
            int size = UiUtils.dpToPx(context, 24.0F);
            Bitmap thumbnail = null;
            if (context != null && uri != null) {
                ContentResolver resolver = context.getContentResolver();
                if (resolver != null) {
                    // Before Q, thumbnails come from MediaStore by media id; from Q on,
                    // ContentResolver.loadThumbnail takes the uri directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Legacy thumbnails are looked up by the media id of the item.
                        ContentResolver legacyResolver = context.getContentResolver();
                        if (legacyResolver != null) {
                            long mediaId = 0L;
                            Cursor cursor = legacyResolver.query(uri, new String[]{"_id"}, null, null, null);
                            if (cursor != null) {
                                int column;
                                if (cursor.moveToFirst() && (column = cursor.getColumnIndex("_id")) >= 0) {
                                    mediaId = cursor.getLong(column);
                                }
                                cursor.close();
                            }
                            // A missing row or _id column leaves the id at 0, and then no
                            // thumbnail is requested.
                            if (mediaId > 0L) {
                                thumbnail = image
                                        ? MediaStore.Images.Thumbnails.getThumbnail(legacyResolver, mediaId,
                                                MediaStore.Images.Thumbnails.MINI_KIND, null)
                                        : MediaStore.Video.Thumbnails.getThumbnail(legacyResolver, mediaId,
                                                MediaStore.Video.Thumbnails.MINI_KIND, null);
                            }
                        }
                    } else {
                        try {
                            // A failed load throws IOException and leaves the item without a
                            // preview.
                            thumbnail = resolver.loadThumbnail(uri, new Size(size, size), null);
                        } catch (IOException e) {
                            thumbnail = null;
                        }
                    }
                }
            }
            if (thumbnail != null) {
                // The thumbnail is wrapped with 2dp rounded corners.
                preview = new RoundedBitmapDrawable(thumbnail, UiUtils.dpToPx(context, 2.0F));
            }
        } else if (iconResId == R.drawable.svg_book_opened) {
            Uri uri = task.fileUri;
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ParcelFileDescriptor descriptor = null;
                try {
                    String path;
                    // A file uri is read by its path; any other uri is opened as a descriptor and
                    // read through its /proc/self/fd path, so getPackageArchiveInfo can take a
                    // plain path. A null uri throws inside the try and ends with no icon.
                    if ("file".equals(uri.getScheme())) {
                        path = uri.getPath();
                        descriptor = null;
                    } else {
                        descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                        if (descriptor != null) {
                            path = "/proc/self/fd/" + descriptor.getFd();
                        } else {
                            path = null;
                        }
                    }
                    if (path != null) {
                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
                        ApplicationInfo applicationInfo;
                        Drawable logo;
                        if (packageInfo != null && (applicationInfo = packageInfo.applicationInfo) != null) {
                            // Both source paths point at the archive, so loadIcon reads resources
                            // from that file.
                            applicationInfo.sourceDir = path;
                            applicationInfo.publicSourceDir = path;
                            logo = applicationInfo.loadIcon(packageManager);
                        } else {
                            logo = null;
                        }
                        if (descriptor != null) {
                            descriptor.close();
                        }
                        preview = logo;
                    }
                } catch (Exception e) {
                    // Unreadable archives get no icon.
                } finally {
                    // Covers the paths where an exception skipped the close above.
                    AppUtils.closeQuietly(descriptor);
                }
            }
            if (preview != null) {
                // The app icon gets the same 24dp square as the thumbnails.
                int size = UiUtils.dpToPx(context, 24.0F);
                preview.setBounds(0, 0, size, size);
            }
        }

        // The id key lets the caller match the icon back to its list item.
        return new Pair<>(task.id, new ItemIcon(iconResId, preview));

    }

}
