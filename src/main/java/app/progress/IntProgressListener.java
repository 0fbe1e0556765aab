package app.progress;

import download.store.model.TaskInfo;

/**
 * Same callback as ProgressListener but with int counts, for values that fit in an int.
 */
public interface IntProgressListener {
	void onProgress(TaskInfo taskInfo, int progress, int length);
}
