package app.history;

import java.util.HashMap;

import app.net.PageHtml;
import app.settings.db.SettingsRepository;

/**
 * Lazily created shared holder of a URL-independent title map and the settings repository.
 */
public class HistoryCache
{
    public static HistoryCache sInstance;
    public final HashMap<Integer, String> titles = new HashMap<>();
    public final SettingsRepository settingsRepository;

    public static HistoryCache getInstance() {
        if (sInstance == null) {
            synchronized (HistoryCache.class) {
                if (sInstance == null) {
                    sInstance = new HistoryCache();
                }
            }
        }
        return sInstance;
    }

    public HistoryCache()
    {
        // Needs PageHtml.getBookmarkStore() to be ready before the first getInstance() call.
        this.settingsRepository = PageHtml.getBookmarkStore().getSettingsRepository();
    }
}
