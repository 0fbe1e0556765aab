package download.event;

import app.progress.IntProgressListener;
import app.progress.ProgressListener;
import download.store.model.Chunk;
import download.store.model.DownloadTask;

/** A no-op implementation of the {@link DownloadObserver} interface that performs no action when its methods are called. */
public class EmptyDownloadObserver implements DownloadObserver {

    /**
     * Progress is dropped. Nothing is stored or forwarded to any listener.
     */
    @Override
    public void updateChunkProgress(DownloadTask task, Chunk chunk, long downloaded, long totalSize) {
        // No-op
    }

    @Override
    public void dispatchStatus(DownloadTask task, int oldStatus, int error) {}

    /**
     * Listeners are never kept, so none is ever called.
     */
    @Override
    public void addStatusListener(IntProgressListener listener) {}

    @Override
    public void removeStatusListener(IntProgressListener listener) {}

    @Override
    public void addProgressListener(ProgressListener listener) {}

    @Override
    public void removeProgressListener(ProgressListener listener) {}
}
