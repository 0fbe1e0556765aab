package app.history;

import app.di.AppComponent;
import pridelin.blink.BrowserApplication;

/**
 * Records a visited page in history, off the UI thread. The history table keeps one row per URL,
 * so a revisit replaces the old row with a fresh time and title.
 */
public class HistorySaveTask implements Runnable {
    public final String url;
    public final String title;

    public HistorySaveTask(String url, String title) {
        this.url = url;
        this.title = title;
    }

    @Override
    public void run() {
        ((AppComponent) BrowserApplication.component).historyRepositoryProvider.get().record(url, title);
    }
}
