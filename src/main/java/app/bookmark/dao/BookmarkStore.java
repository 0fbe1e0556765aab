/*
 * Declares the bookmark operations BookmarkDao implements over SQLite, letting callers list,
 * search, reorder and edit bookmarks and folders without touching the table.
 */
package app.bookmark.dao;

import android.database.Cursor;

import java.util.List;

import app.config.HistoryItem;

/**
 * 书签数据访问抽象。
 */
public interface BookmarkStore {

    List<HistoryItem> listEntries(String parentFolder);

    HistoryItem findByUrl(String url);

    List<HistoryItem> listAll();

    int saveBookmark(HistoryItem item);

    void moveFolder(String oldFolder, String newFolder);

    int saveAll(List<HistoryItem> bookmarks);

    /**
     * Indices are positions within one folder's ordering; BookmarkDao returns false when they are
     * equal or out of range.
     */
    boolean reorder(String folder, int fromIndex, int toIndex);

    boolean deleteById(int id);

    HistoryItem findById(int id);

    List<String> listFolders();

    List<HistoryItem> search(
        String keyword,
        String excludeFolder,
        int limit
    );

    boolean deleteFolder(String folder);

    Cursor query2(
        String[] columns,
        String selection,
        String[] selectionArgs,
        String orderBy
    );

    boolean update2(int id, String newUrl, String newTitle, String newFolder);

    boolean deleteByUrls(String url);
}
