package app.bookmarks.ui;

import app.config.HistoryItem;
import app.net.PageHtml;
import app.util.AppUtils;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Parses bookmarks from the stream and saves them. It returns the parsed count, or -1 when parsing
 * gave null. A failed save is only printed, and the count is still returned.
 */
public class ImportTask implements Callable<Integer> {

    public final InputStream stream;

    public ImportTask(ItemListViewModel viewModel, InputStream stream) {
        this.stream = stream;
    }

    @Override
    public final Integer call() {
        List<HistoryItem> list  = AppUtils.parseBookmarks(stream);
        if (list != null && !list.isEmpty()) {
            try {
                PageHtml.getBookmarkStore().save(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list == null ? -1 : list.size();
    }
}
