/*
 * Download job that does nothing: call always succeeds, cancel is ignored.
 */
package app.download2;

public class NoopTask implements DownloadTask {

    @Override
    public void cancel() {

    }

    @Override
    public DownloadResult call() {
        return DownloadResult.success();
    }
}
