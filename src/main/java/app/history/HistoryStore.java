/*
 * Puts the bookmark, history, favorites, add-on, domain config and settings stores behind one
 * HistoryRepository, and most methods pass the call straight to the store that owns the data. Two
 * in-memory maps keyed by URL sit in front of the domain config store: pages, a copy of its rows,
 * and engines, short-lived timed entries that getCacheEntry prefers over pages while they are
 * live. The constructor starts a background job that loads the add-on list and fills pages, so
 * reads made just after construction can find them empty. Methods that read or write pages hold
 * the instance lock. The second half maps the names callers use onto the main methods, and the
 * last two methods build local suggestions by filtering search results in memory.
 */
package app.history;

import android.database.Cursor;
import android.net.Uri;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import app.addons.AddonRepository;
import app.bookmark.dao.BookmarkStore;
import app.config.AddonItem;
import app.config.CacheEntry;
import app.config.HistoryItem;
import app.config.ScriptMeta;
import app.config.TimedEntry;
import app.conf.db.DomainConfRepository;
import app.favorites.FavoritesRepository;
import app.settings.db.SettingsRepository;
import app.util2.BrowserUtils;

public class HistoryStore implements HistoryRepository {
    public final BookmarkStore bookmarkStore;
    public final app.history2.HistoryRepository historyRepository;
    public final FavoritesRepository favoritesRepository;
    public final AddonRepository addonRepository;
    public final DomainConfRepository domainConfRepository;

    public final SettingsRepository settingsRepository;
    /**
     * Add-on script metadata, loaded by the constructor's background job. Clearing it and then
     * calling addAll replaces the whole list.
     */
    public final List<ScriptMeta> entries = new ArrayList<>();

    /**
     * Copy of the domain config rows, keyed by URL. refreshPages rebuilds all of it, while
     * savePage and removePage change it one row at a time together with the store.
     */
    public final HashMap<String, CacheEntry> pages = new HashMap<>();
    /**
     * Timed entries keyed by URL that exist only in memory. putEngine accepts only live entries
     * that carry a payload, and getCacheEntry drops an entry once it has expired.
     */
    public final HashMap<String, TimedEntry> engines = new HashMap<String, TimedEntry>();

    public HistoryStore(BookmarkStore bookmarkStore, app.history2.HistoryRepository historyRepository, FavoritesRepository sqliteFavoritesStore, AddonRepository sqliteAddonStore, DomainConfRepository mDomainConfDao, SettingsRepository mSettingsDao) {
        this.bookmarkStore = bookmarkStore;
        this.historyRepository = historyRepository;
        this.favoritesRepository = sqliteFavoritesStore;
        this.addonRepository = sqliteAddonStore;
        this.domainConfRepository = mDomainConfDao;
        this.settingsRepository = mSettingsDao;
        // The add-on list and the pages map are filled off the calling thread, so the constructor
        // returns before either is loaded.
        BrowserUtils.runInBackground(new Runnable() {
            @Override
            public final void run() {
                // Clearing first makes the job replace the list instead of adding to whatever it
                // already held.
                HistoryStore.this.entries.clear();
                HistoryStore.this.entries.addAll(addonRepository.listAddonUrls());
                // refreshPages takes the instance lock, so it waits for any page method that is
                // already running.
                HistoryStore.this.refreshPages();
            }
        });
    }

    @Override
    public Cursor query2(String[] selection, String whereClause, String[] selectionArgs, String groupBy) {
        return bookmarkStore.query2(selection, whereClause, selectionArgs, groupBy);
    }

    @Override
    public void clearAddons() {
        // The interface's default flush comes here, so flushing the store deletes the stored
        // add-ons.
        addonRepository.clear();
    }

    @Override
    public List<Pair<Long, Integer>> countByDay() {
        return historyRepository.countByDay();
    }

    @Override
    public List<HistoryItem> listAll() {
        return bookmarkStore.listAll();
    }

    @Override
    public void deleteHistory(int i) {
        historyRepository.deleteById(i);
    }

    @Override
    public int saveBookmark(HistoryItem entry) {
        return bookmarkStore.saveBookmark(entry);
    }

    @Override
    public HistoryItem findFavoriteById(int id) {
        return favoritesRepository.findById(id);
    }

    @Override
    public HistoryItem findBookmarkById(int id) {
        return bookmarkStore.findById(id);
    }

    @Override
    public HistoryItem findBookmarkByUrl(String pageUrl) {
        return bookmarkStore.findByUrl(pageUrl);
    }

    @Override
    public void putEngine(String url, TimedEntry timedEntry) {
        // Empty URLs, entries with no payload and entries that have already expired are refused. A
        // null url or a null timedEntry throws NullPointerException here.
        if (!url.isEmpty() && timedEntry.entry != null && !timedEntry.isExpired()) {
            this.engines.put(url, timedEntry);
        }
    }

    // A live timed entry wins; an expired one is dropped and the stored page entry is used instead.
    @Override
    public synchronized CacheEntry getCacheEntry(String url) {
        // A null or empty key skips both maps and gets a new empty CacheEntry, so this method
        // never returns null.
        if (url != null && !url.isEmpty()) {
            TimedEntry timedEntry = this.engines.get(url);
            if (timedEntry != null) {
                if (!timedEntry.isExpired() && timedEntry.entry != null) {
                    return timedEntry.entry;
                }
                // A timed entry that has expired or has no payload is removed here, so the next
                // lookup for that URL goes straight to pages.
                this.engines.remove(url);
            }
            CacheEntry result = this.pages.get(url);
            // A miss returns a new CacheEntry instead of null. That entry is not added to pages.
            return result == null ? new CacheEntry() : result;
        }
        return new CacheEntry();
    }

    @Override
    public void clearHistory() {
        historyRepository.clear();
    }

    @Override
    public List<HistoryItem> listEntries(String listName) {
        return bookmarkStore.listEntries(listName);
    }

    @Override
    public int saveFavorite(HistoryItem entry) {
        return favoritesRepository.save(entry);
    }

    @Override
    public List<HistoryItem> getPage(int pageNumber, int itemsPerPage) {
        return historyRepository.getPage(pageNumber, itemsPerPage);
    }

    @Override
    public void moveFolder(String oldFolderName, String newFolderName) {
        bookmarkStore.moveFolder(oldFolderName, newFolderName);
    }

    @Override
    public synchronized HashMap<String, CacheEntry> getPages() {
        // Each call reloads from the store first. The map returned is the field itself, so a later
        // refresh clears and refills the map that callers hold.
        refreshPages();
        return this.pages;
    }

    public synchronized void refreshPages() {
        // Clearing before putAll drops URLs whose rows were deleted from the store since the last
        // load.
        this.pages.clear();
        this.pages.putAll(this.domainConfRepository.getAll());
    }

    @Override
    public boolean reorder(String oldOrder, int moveCount, int newIndex) {
        return bookmarkStore.reorder(oldOrder, moveCount, newIndex);
    }

    @Override
    public List<HistoryItem> searchFavorites(String query, int type) {
        return favoritesRepository.search(query, type);
    }

    @Override
    public List<HistoryItem> searchHistory(String query, int category) {
        return historyRepository.search(query, category);
    }

    @Override
    public void updateTitle(String url, String title) {
        historyRepository.record(url, title);
    }

    @Override
    public int saveBookmarks(List<HistoryItem> entries) {
        return bookmarkStore.saveAll(entries);
    }

    @Override
    public List<HistoryItem> searchBookmarks(String query, String category, int type) {
        return bookmarkStore.search(query, category, type);
    }

    @Override
    public int deleteSince(long since) {
        return historyRepository.deleteSince(since);
    }

    @Override
    public boolean updateBookmark(int id, String title, String url, String category) {
        return bookmarkStore.update2(id, title, url, category);
    }

    @Override
    public boolean deleteBookmark(int id) {
        return bookmarkStore.deleteById(id);
    }

    @Override
    public void deleteFavorite(int id) {
        favoritesRepository.deleteById(id);
    }

    @Override
    public synchronized void savePage(String url, CacheEntry entry) {
        // A null or empty URL, or a null or empty entry, is ignored, so neither the map nor the
        // store gets a blank row.
        if (url == null || url.isEmpty() || entry == null || entry.isEmpty()) {
            return;
        }
        // The map is updated before the store while the lock is held, so the next getCacheEntry
        // already sees the new value.
        this.pages.put(url, entry);
        this.domainConfRepository.save(url, entry);
    }

    @Override
    public List<HistoryItem> searchBookmarksByFolder(String category, int i) {
        return bookmarkStore.search(category, null, i);
    }

    @Override
    public void moveFavorite(int id, int newPosition) {
        favoritesRepository.move(id, newPosition);
    }

    @Override
    public synchronized void removePage(String url) {
        // The stored row is deleted whether or not the URL was present in the in-memory map.
        this.pages.remove(url);
        this.domainConfRepository.delete(url);
    }

    @Override
    public List<HistoryItem> getAllFavorites() {
        return favoritesRepository.getAll();
    }

    @Override
    public void saveFavorites(List<HistoryItem> favorites) {
        favoritesRepository.saveAll(favorites);
    }

    @Override
    public void deleteHistoryByUrl(String pageUrl) {
        historyRepository.deleteByUrl(pageUrl);
    }

    @Override
    public void deleteFavoritesByUrls(String urls) {
        favoritesRepository.deleteByUrls(urls);
    }

    @Override
    public synchronized boolean savePages(HashMap<String, CacheEntry> pages) {
        // The whole map goes to the store first. pages is then reloaded from the store instead of
        // being copied from the argument.
        this.domainConfRepository.saveAll(pages);
        refreshPages();
        // The result only reports whether the argument had entries: three entries give true and an
        // empty map gives false, whatever saveAll did.
        return pages.size() > 0;
    }

    @Override
    public boolean deleteBookmarksByUrls(String urls) {
        return bookmarkStore.deleteByUrls(urls);
    }

    @Override
    public List<String> listFolders() {
        return bookmarkStore.listFolders();
    }

    @Override
    public boolean deleteFolder(String folder) {
        return bookmarkStore.deleteFolder(folder);
    }

    @Override
    public SettingsRepository getSettingsRepository() {
        return this.settingsRepository;
    }

    @Override
    public void removeEngine(String url) {
        // An empty url is ignored, and a null url throws NullPointerException.
        if (!url.isEmpty()) {
            this.engines.remove(url);
        }
    }

    @Override
    public HistoryItem findFavoriteByUrl(String pageUrl) {
        return favoritesRepository.findByUrl(pageUrl);
    }

    @Override
    public synchronized List<String> getPageNames() {
        // Returns a sorted copy of the keys in natural String order, so "B.example" sorts before
        // "a.example". Changing the list leaves pages as it is.
        ArrayList<String> pageNames = new ArrayList<>(this.pages.keySet());
        Collections.sort(pageNames);
        return pageNames;
    }

    @Override
    public List<HistoryItem> getRecent(int count) {
        return historyRepository.getRecent(count);
    }

    @Override
    public List<AddonItem> listAddons() {
        return addonRepository.listAddons();
    }

    // Aliases: the names callers use, each passing straight to the method above (see HistoryRepository).

    @Override
    public List<HistoryItem> getFolderItems(String folder) {
        return listEntries(folder);
    }

    @Override
    public List<HistoryItem> listFolder(String folder) {
        return listEntries(folder);
    }

    @Override
    public List<String> getFolders() {
        return listFolders();
    }

    @Override
    public List<HistoryItem> searchInFolder(String keyword, String folder, int limit) {
        return searchBookmarks(keyword, folder, limit);
    }

    @Override
    public List<HistoryItem> search(String query, int limit) {
        return searchHistory(query, limit);
    }

    @Override
    public List<HistoryItem> getAll() {
        return listAll();
    }

    @Override
    public int save(List<HistoryItem> entries) {
        return saveBookmarks(entries);
    }

    @Override
    public int addAll(List<HistoryItem> entries) {
        return saveBookmarks(entries);
    }

    @Override
    public int replaceBookmarks(List<HistoryItem> entries) {
        return saveBookmarks(entries);
    }

    @Override
    public int update(List<HistoryItem> entries) {
        return saveBookmarks(entries);
    }

    @Override
    public int add(HistoryItem entry) {
        return saveBookmark(entry);
    }

    @Override
    public int insert(HistoryItem entry) {
        return saveBookmark(entry);
    }

    @Override
    public boolean update(int id, String title, String url, String folder) {
        return updateBookmark(id, title, url, folder);
    }

    @Override
    public HistoryItem findById(int id) {
        return findBookmarkById(id);
    }

    @Override
    public HistoryItem getById(int id) {
        return findBookmarkById(id);
    }

    @Override
    public HistoryItem findByUrl(String url) {
        return findBookmarkByUrl(url);
    }

    @Override
    public List<Pair<Long, Integer>> loadAll() {
        // Returns the per-day history counts from countByDay, not history rows.
        return countByDay();
    }

    @Override
    public boolean delete(int id) {
        return deleteBookmark(id);
    }

    @Override
    public void deleteAt(int id) {
        // Unlike delete, which removes a bookmark, deleteAt removes a history row by its id.
        deleteHistory(id);
    }

    @Override
    public void move(int fromIndex, int toIndex) {
        // Moves a favorite: the first argument reaches moveFavorite as the favorite's id and the
        // second as its new position.
        moveFavorite(fromIndex, toIndex);
    }

    @Override
    public List<HistoryItem> getFavorites() {
        return getAllFavorites();
    }

    @Override
    public void replaceFavorites(List<HistoryItem> favorites) {
        saveFavorites(favorites);
    }

    @Override
    public HashMap<String, CacheEntry> getConfMap() {
        // Reloads pages from the store before returning it, as getPages does.
        return getPages();
    }

    @Override
    public boolean replaceConf(HashMap<String, CacheEntry> data) {
        return savePages(data);
    }

    @Override
    public List<String> getDomains() {
        return getPageNames();
    }

    @Override
    public void removeDomain(String domain) {
        removePage(domain);
    }

    @Override
    public CacheEntry getSiteConfig(String domain) {
        // Goes through getCacheEntry, so a live timed entry for the domain is returned in place of
        // the stored config.
        return getCacheEntry(domain);
    }

    @Override
    public void saveSiteConfig(String domain, CacheEntry entry) {
        savePage(domain, entry);
    }

    @Override
    public void removeSiteConfig(String domain) {
        removePage(domain);
    }

    @Override
    public SettingsRepository getKvDataStore() {
        return getSettingsRepository();
    }

    @Override
    public SettingsRepository getDao() {
        return getSettingsRepository();
    }

    // The local suggestion sources beside searchHistory (LocalSuggestionProvider flags 1 and 8).

    /**
     * Typed: the visited addresses that the typed text begins once the scheme and "www." are left
     * out, so "wea" gives https://weather.example/ but not https://example.com/weather; newest
     * first.
     */
    @Override
    public List<HistoryItem> searchTyped(String query, int limit) {
        List<HistoryItem> result = new ArrayList<>();
        // The query is trimmed and lowercased once so the prefix test below ignores case against
        // the lowercased address. A null query throws NullPointerException.
        String prefix = query.trim().toLowerCase(Locale.ROOT);
        // The history search, called with the prefix and 0, supplies the candidates in the order
        // it returns them. Only the prefix test below decides which candidates are kept.
        for (HistoryItem item : historyRepository.search(prefix, 0)) {
            String address = item.url == null ? "" : item.url.toLowerCase(Locale.ROOT).replaceFirst("^[a-z]+://(www\\.)?", "");
            // Items stop being added once limit are kept, but the loop still checks every
            // candidate. A limit of 0 or less gives an empty list.
            if (address.startsWith(prefix) && result.size() < limit) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Websites: the distinct sites (scheme and host) of the history and bookmark rows whose host
     * holds the typed text, each titled with its host; history first, newest first.
     */
    @Override
    public List<HistoryItem> searchWebsites(String query, int limit) {
        String text = query.trim().toLowerCase(Locale.ROOT);
        // History rows come before bookmark rows, so when a host appears in both, the history row
        // decides the scheme of the site entry.
        List<HistoryItem> rows = new ArrayList<>(historyRepository.search(text, 0));
        rows.addAll(bookmarkStore.search(text, null, 0));
        LinkedHashMap<String, HistoryItem> sites = new LinkedHashMap<>();
        for (HistoryItem item : rows) {
            // A null url is parsed as an empty string, which has no host, so the host below
            // becomes empty.
            Uri uri = Uri.parse(item.url == null ? "" : item.url);
            String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
            if (host.contains(text) && !sites.containsKey(host) && sites.size() < limit) {
                sites.put(host, new HistoryItem(uri.getScheme() + "://" + host + "/", host));
            }
        }
        return new ArrayList<>(sites.values());
    }
}
