package download.event;

import app.progress.IntProgressListener;
import app.progress.ProgressListener;
import download.store.model.Chunk;
import download.store.model.DownloadTask;

/**
 * Receives chunk progress and task status updates from a running download
 * and manages the listeners that are notified about them.
 */
public interface DownloadObserver {
    /**
     * Reports progress for one chunk of task. The chunk counts as finished when downloaded equals
     * totalSize.
     */
    void updateChunkProgress(DownloadTask task, Chunk chunk, long downloaded, long totalSize);

    /**
     * Reports a status change of task together with an error or reason code.
     */
    void dispatchStatus(DownloadTask task, int oldStatus, int error);

    void addStatusListener(IntProgressListener listener);

    void removeStatusListener(IntProgressListener listener);

    void addProgressListener(ProgressListener listener);

    void removeProgressListener(ProgressListener listener);
}
