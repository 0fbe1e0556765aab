/*
 * Reports result code 112 to the fetcher, which RemoteFetcher.handleResult treats as a non-200
 * response.
 */
package app.util2;

/**
 * Failure task for remote fetch
 */
public class FetchFailureTask implements Runnable {

    public final RemoteFetcher fetcher;

    public FetchFailureTask(RemoteFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void run() {
        fetcher.handleResult(112);
    }
}
