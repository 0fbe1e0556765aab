package app.progress;

import download.store.model.TaskInfo;

/**
 * Receives progress for a task as long counts, so sizes beyond the int range fit.
 */
public interface ProgressListener {
	void onProgress(TaskInfo taskInfo, long progress, long length);
}
