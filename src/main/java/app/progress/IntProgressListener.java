/*
 * Callback receiving a task's progress and length as int values.
 */
package app.progress;

import download.store.model.DownloadTask;

public interface IntProgressListener {
	void onProgress(DownloadTask taskInfo, int progress, int length);
}
