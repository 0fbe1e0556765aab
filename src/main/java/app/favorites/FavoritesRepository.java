/*
 * Declares the operations on stored favorites: listing all, lookup by URL or id, saving one or
 * many, deleting by URL or id, searching, and reordering by position.
 */
package app.favorites;

import java.util.List;

import app.config.HistoryItem;

public interface FavoritesRepository {
    List<HistoryItem> getAll();

    HistoryItem findByUrl(String url);

    void deleteByUrls(String url);

    int save(HistoryItem item);

    void saveAll(List<HistoryItem> items);

    HistoryItem findById(int id);

    void deleteById(int id);

    List<HistoryItem> search(String query, int limit);

    void move(int fromIndex, int toIndex);
}
