package app.history;

import java.util.HashMap;

import app.net.PageHtml;
import app.settings.db.SettingsRepository;

/**
 * Lazily created shared holder of the user agents by id and the settings repository they come from.
 */
public class HistoryCache
{
    public static HistoryCache sInstance;
    public final HashMap<Integer, String> userAgents = new HashMap<>();
    public final SettingsRepository userAgentDao;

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
        this.userAgentDao = PageHtml.getBookmarkStore().getSettingsRepository();
    }
}
