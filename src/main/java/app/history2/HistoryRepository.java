/*
 * Declares the operations on stored browsing history: clearing, paging, searching, counting
 * entries per day, deleting by time, URL or id, recording a visit and fetching the most recent
 * items.
 */
package app.history2;

import java.util.List;

import androidx.core.util.Pair;

import app.config.HistoryItem;

/**
 * The data access layer to manage persisted history items.
 */
public interface HistoryRepository {
    void clear();

    List<HistoryItem> getPage(int offset, int limit);

    List<HistoryItem> search(String query, int limit);

    List<Pair<Long, Integer>> countByDay();

    int deleteSince(long durationInSeconds);

    void deleteByUrl(String url);

    void deleteById(int id);

    void record(String url, String title);

    List<HistoryItem> getRecent(int limit);
}
