package app.bookmarks.ui;

import app.config.HistoryItem;
import app.net.PageHtml;
import app.util.AppUtils;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Parses bookmarks from the stream and saves them. It returns the saved count (0 when the save
 * fails), or -1 when parsing gave null.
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
                return PageHtml.getBookmarkStore().save(list);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        return list == null ? -1 : list.size();
    }
}
