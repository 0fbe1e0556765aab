/*
 * Callback receiving a task's progress and length as long values.
 */
package app.progress;

import download.store.model.DownloadTask;

public interface ProgressListener {
	void onProgress(DownloadTask taskInfo, long progress, long length);
}
