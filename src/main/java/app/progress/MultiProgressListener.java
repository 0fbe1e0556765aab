/*
 * Fans a long progress report out to every listener in the queue. A null queue means nothing is
 * notified.
 */
package app.progress;

import download.store.model.DownloadTask;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MultiProgressListener implements ProgressListener {
	public ConcurrentLinkedQueue<ProgressListener> listeners=null;

	@Override
	public void onProgress(DownloadTask taskInfo, long progress, long length) {
		// Reading the field once means a reassignment or null during the loop does not affect this
		// pass.
		ConcurrentLinkedQueue<ProgressListener> listeners=this.listeners;
		if (listeners==null) {
			return;
		}
		for (ProgressListener listener : listeners) {
			listener.onProgress(taskInfo, progress, length);
		}
	}
}
