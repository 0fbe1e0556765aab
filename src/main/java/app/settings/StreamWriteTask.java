/*
 * Writes every entry returned by the shared store's getAll to the given stream through
 * AppUtils.writeBookmarks. It then posts a ResultMessageRunnable with the returned state and the
 * given text to the presenter's fragment UI thread. It has no exception handling of its own, so
 * the result is posted only when writeBookmarks returns.
 */
package app.settings;

import java.io.OutputStream;
import java.util.List;

import app.history.HistoryRepository;
import app.net.PageHtml;
import app.util.AppUtils;
import app.util2.BrowserUtils;

public class StreamWriteTask implements Runnable
{
    public final GeneralSettingsPresenter host;
    public final OutputStream stream;
    public final String text;

    public StreamWriteTask(GeneralSettingsPresenter host, OutputStream stream, String text) {
        this.host = host;
        this.stream = stream;
        this.text = text;
    }

    @Override
    public final void run() {
        GeneralSettingsPresenter host = this.host;
        OutputStream stream = this.stream;
        String text = this.text;
        HistoryRepository bookmarkStore = PageHtml.getBookmarkStore();
        List<app.config.HistoryItem> bookmarks = bookmarkStore.getAll();
        int state = AppUtils.writeBookmarks(stream, bookmarks);
        Runnable uiTask = new ResultMessageRunnable(host, state, text);
        BrowserUtils.runOnFragmentUi(host.getFragment(), uiTask);
    }
}
