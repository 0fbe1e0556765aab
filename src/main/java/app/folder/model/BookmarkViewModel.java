package app.folder.model;

import java.util.List;

import app.config.HistoryItem;
import app.history.HistoryRepository;
import app.net.PageHtml;

/**
 * State shared by the bookmark callables, consumers and observers. changed marks a newly built,
 * unsaved bookmark.
 */
public class BookmarkViewModel extends h.b.k.a.a {

    public c.j.r<String> folderName = new c.j.r<>();

    public c.j.r<List<String>> folders = new c.j.r<>();

    public c.j.r<HistoryItem> bookmark = new c.j.r<>();

    public c.j.r<Integer> bookmarkId = new c.j.r<>();

    public boolean changed = false;

    public final HistoryRepository repository = PageHtml.getBookmarkStore();
}
