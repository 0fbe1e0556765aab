/*
 * Connects the system DownloadManager to the download list. readRecord turns one DownloadManager
 * cursor row into a DownloadRecord with task status codes, sizes, file location and times.
 * DownloadObserver and DownloadCompleteReceiver each take a download id from a provider change or
 * a completion broadcast and pass it to the listener's onDownloadRemoved. parseIds turns a
 * comma-separated id string into numbers.
 */
package app.download3;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

import app.net.PageHtml;
import app.settings.store.SettingsAccessor;

public class DownloadTracker {

	/**
	 * Content URI of the system downloads provider's own download list.
	 */
	public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
	public final ContentObserver observer = new DownloadObserver(new Handler());
	public final BroadcastReceiver receiver = new DownloadCompleteReceiver();
	public final SettingsAccessor prefs = PageHtml.getSettings();
	public final DownloadManager systemManager;
	public final DownloadListener2 listener;

	public class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;
			String action = intent.getAction();
			if (action != null
					&& DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// A missing id extra defaults to 0, which is then ignored.
				long ident = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
				if (0 == ident) return;
				DownloadListener2 listener = DownloadTracker.this.listener;
				if (listener != null) {
					((DownloadListFragment.ObserverCallback) listener).onDownloadRemoved(ident);
				}
			}
		}
	}

	public class DownloadObserver extends ContentObserver {

		public DownloadObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			// A change on the whole list carries no id and is skipped, so only item URIs are
			// passed on.
			if ("my_downloads".equals(uri.getLastPathSegment())) {
				return;
			}

			long ident = 0;
			try {
				// parseId throws on a URI whose last segment is not a number; ident then stays 0
				// and is skipped.
				ident = ContentUris.parseId(uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (0 == ident) return;
			DownloadListener2 listener = DownloadTracker.this.listener;
			if (listener != null) {
				((DownloadListFragment.ObserverCallback) listener).onDownloadRemoved(ident);
			}
		}
	}

	public DownloadTracker(Context context, DownloadListener2 listener) {
		systemManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		this.listener = listener;
	}

	public final DownloadRecord readRecord(Cursor cursor) {
		long ident = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		String name;
		// On builds above M the file path comes from the local URI column, and a null URI leaves
		// name null. Earlier builds read the local file name column.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			if (uriString != null) {
				name = Uri.parse(uriString).getPath();
			} else {
				name = null;
			}
		} else {
			name = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
		}
		long downloadedSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		// Holds the total size in bytes, which is passed to setTotalSize below.
		long createdAt = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
		Uri fileUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			fileUri = systemManager.getUriForDownloadedFile(ident);
		} else {
			fileUri = Uri.parse("file://" + name);
		}

		String mimeAndType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
		long timestamp = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
		String path;
		// Splits the path at its last separator, so /storage/Download/a.pdf gives path
		// /storage/Download and name a.pdf. Without a separator the name is kept, or made empty if
		// null, and path becomes the standard Downloads folder name.
		int last = name != null ? name.lastIndexOf(File.separatorChar) : -1;
		if (last >= 0) {
			path = name.substring(0, last);
			name = name.substring(last + 1);
		} else {
			if (name == null) {
				name = "";
			}
			path = Environment.DIRECTORY_DOWNLOADS;
		}

		DownloadRecord i = new DownloadRecord();
		i.id = ident;
		// Maps DownloadManager status codes to the task status codes
		i.status = status == DownloadManager.STATUS_PENDING ? 90 :
			status == DownloadManager.STATUS_RUNNING ? 92 :
			status == DownloadManager.STATUS_PAUSED ? 80 :
			status == DownloadManager.STATUS_SUCCESSFUL ? 100 : 200;
		i.downloadedSize = downloadedSize;
		i.setTotalSize(createdAt);
		i.name = name;
		i.path = path;
		i.url = url;
		i.setFileUri(fileUri);
		i.mimeType = mimeAndType;
		// The modification time is in milliseconds and is stored in seconds as both the creation
		// and the update time.
		i.updatedAt = i.createdAt = timestamp / 1000;
		return i;
	}

	/**
	 * Empty pieces become -1 and unparsable ones stay 0, the array default. String.split drops
	 * trailing empty pieces, so 3,,x, gives [3, -1, 0].
	 */
	public final long[] parseIds(String ids) {
		String[] set = ids.split(",");
		long[] i = new long[set.length];
		for (int k = 0; k < set.length; ++k) {
			try {
				if (set[k].isEmpty()) i[k] = -1;
				else i[k] = Long.parseLong(set[k]);
			} catch (Exception e) {
				continue;
			}
		}
		return i;
	}

	public interface DownloadListener2 {}
}
