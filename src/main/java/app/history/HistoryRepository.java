package app.history;

import android.database.Cursor;

import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.List;

import app.config.AddonItem;
import app.config.CacheEntry;
import app.config.HistoryItem;
import app.config.TimedEntry;
import app.settings.db.SettingsRepository;

/**
 * Combined access to bookmarks, history, favorites, addons, per-URL cache entries and settings.
 */
public interface HistoryRepository {

    Cursor query2(String[] selection, String whereClause, String[] selectionArgs, String groupBy);

    void clearAddons();

    List<Pair<Long, Integer>> countByDay();

    List<HistoryItem> listAll();

    void deleteHistory(int i);

    int saveBookmark(HistoryItem entry);

    HistoryItem findFavoriteById(int id);

    HistoryItem findBookmarkById(int id);

    HistoryItem findBookmarkByUrl(String pageUrl);

    /**
     * HistoryStore keeps these only in memory and ignores empty URLs, null entries and expired
     * entries.
     */
    void putEngine(String url, TimedEntry timedEntry);

    /**
     * HistoryStore returns a live timed entry first, then the stored page entry, and otherwise a
     * new empty CacheEntry; never null.
     */
    CacheEntry getCacheEntry(String url);

    void clearHistory();

    List<HistoryItem> listEntries(String listName);

    int saveFavorite(HistoryItem entry);

    List<HistoryItem> getPage(int pageNumber, int itemsPerPage);

    void moveFolder(String oldFolderName, String newFolderName);

    /**
     * HistoryStore reloads from storage on each call and returns its live map.
     */
    HashMap<String, CacheEntry> getPages();

    List<AddonItem> listAddons();

    /**
     * Sorted ascending; HistoryStore does not reload before listing.
     */
    List<String> getPageNames();

    boolean reorder(String oldOrder, int moveCount, int newIndex);

    List<HistoryItem> searchFavorites(String query, int type);

    List<HistoryItem> searchHistory(String query, int category);

    void updateTitle(String url, String title);

    int saveBookmarks(List<HistoryItem> entries);

    List<HistoryItem> searchBookmarks(String query, String category, int type);

    int deleteSince(long since);

    boolean updateBookmark(int id, String title, String url, String category);

    boolean deleteBookmark(int id);

    void deleteFavorite(int id);

    void savePage(String url, CacheEntry entry);

    List<HistoryItem> searchBookmarksByFolder(String category, int i);

    void moveFavorite(int id, int newPosition);

    void removePage(String url);

    void saveFavorites(List<HistoryItem> favorites);

    void deleteHistoryByUrl(String pageUrl);

    boolean deleteBookmarksByUrls(String urls);

    SettingsRepository getSettingsRepository();

    void removeEngine(String url);

    List<HistoryItem> getAllFavorites();

    void deleteFavoritesByUrls(String urls);

    /**
     * HistoryStore returns true whenever data is non-empty.
     */
    boolean savePages(HashMap<String, CacheEntry> data);

    List<String> listFolders();

    boolean deleteFolder(String folder);

    HistoryItem findFavoriteByUrl(String pageUrl);

    List<HistoryItem> getRecent(int count);

    // The names below are the ones callers use for the methods above; each passes straight on.
    // Names shared by bookmarks and favorites (insert, delete, getAll, findByUrl) stand for the
    // bookmark method here; favorite callers use the favorite methods by name.

    List<HistoryItem> getFolderItems(String folder);

    List<HistoryItem> listFolder(String folder);

    List<String> getFolders();

    List<HistoryItem> searchInFolder(String keyword, String folder, int limit);

    List<HistoryItem> search(String query, int limit);

    List<HistoryItem> getAll();

    int save(List<HistoryItem> entries);

    int addAll(List<HistoryItem> entries);

    int replaceBookmarks(List<HistoryItem> entries);

    int update(List<HistoryItem> entries);

    int add(HistoryItem entry);

    int insert(HistoryItem entry);

    boolean update(int id, String title, String url, String folder);

    HistoryItem findById(int id);

    HistoryItem getById(int id);

    HistoryItem findByUrl(String url);

    List<Pair<Long, Integer>> loadAll();

    boolean delete(int id);

    void deleteAt(int id);

    void move(int fromIndex, int toIndex);

    List<HistoryItem> getFavorites();

    void replaceFavorites(List<HistoryItem> favorites);

    HashMap<String, CacheEntry> getConfMap();

    boolean replaceConf(HashMap<String, CacheEntry> data);

    List<String> getDomains();

    void removeDomain(String domain);

    CacheEntry getSiteConfig(String domain);

    void saveSiteConfig(String domain, CacheEntry entry);

    void removeSiteConfig(String domain);

    SettingsRepository getKvDataStore();

    SettingsRepository getDao();

    /** History rows whose address (no scheme, no "www.") begins with the query; at most limit. */
    List<HistoryItem> searchTyped(String query, int limit);

    /** The distinct sites of history and bookmark rows whose host holds the query; at most limit. */
    List<HistoryItem> searchWebsites(String query, int limit);

    /** The legacy add-ons once their scripts are synced: the store is flushed by clearing them. */
    default void flush() {
        clearAddons();
    }
}
