package app.settings;

import java.io.InputStream;
import java.util.List;

import app.util2.BrowserUtils;
import app.config.HistoryItem;
import app.net.PageHtml;
import app.util.AppUtils;

import timber.log.Timber;

/**
 * A null parse result reports count -1 and an empty list reports 0, and neither stores anything. A
 * failing store is logged and reports 0; the count is reported on the fragment's UI thread.
 */
public class ImportTask implements Runnable {
    public final GeneralSettingsPresenter host;
    public final InputStream stream;

    public ImportTask(GeneralSettingsPresenter host, InputStream stream) {
        this.host = host;
        this.stream = stream;
    }

    @Override
    public final void run() {
        final GeneralSettingsPresenter host = this.host;
        final InputStream stream = this.stream;
        final List<HistoryItem> result =
                AppUtils.parseBookmarks(stream);
        int saved = 0;
        if (result != null && !result.isEmpty()) {
            try {
                saved = PageHtml.getBookmarkStore()
                        .addAll(result);
            } catch (Exception e) {
                Timber.w(e);
            }
        }
        final int count = result == null ? -1 : saved;
        BrowserUtils.runOnFragmentUi(host.getFragment(), new ResultMessageTask(host, count));
    }
}
