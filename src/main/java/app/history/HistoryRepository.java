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

}
