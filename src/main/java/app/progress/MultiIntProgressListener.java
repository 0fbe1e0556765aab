/*
 * Fans an int progress report out to every listener in the queue. A null queue means nothing is
 * notified.
 */
package app.progress;

import download.store.model.DownloadTask;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MultiIntProgressListener implements IntProgressListener {
	public ConcurrentLinkedQueue<IntProgressListener> listeners=null;

	@Override
	public void onProgress(DownloadTask taskInfo, int progress, int length) {
		// Reading the field once means a reassignment or null during the loop does not affect this
		// pass.
		ConcurrentLinkedQueue<IntProgressListener> listeners=this.listeners;
		if (listeners==null) {
			return;
		}
		for (IntProgressListener listener : listeners) {
			listener.onProgress(taskInfo, progress, length);
		}
	}
}
