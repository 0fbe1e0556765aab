/*
 * Reports result code 111 to the fetcher, which RemoteFetcher.handleResult treats as a fetched
 * body.
 */
package app.util2;

/**
 * Success task for remote fetch
 */
public class FetchSuccessTask implements Runnable {

    public final RemoteFetcher fetcher;

    public FetchSuccessTask(RemoteFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void run() {
        fetcher.handleResult(111);
    }
}
