/*
 * Holds the shared state of the bookmark edit screen: folder, folder list, loaded item and saved
 * id. The callables, consumers and observers in this package read and write it.
 */
package app.folder.model;

import java.util.List;

import androidx.lifecycle.MutableLiveData;

import app.config.HistoryItem;
import app.history.HistoryRepository;
import app.net.PageHtml;
import core.base.arch.viewmodel.ScopedViewModel;

public class BookmarkViewModel extends ScopedViewModel {

    public MutableLiveData<String> folderName = new MutableLiveData<>();

    public MutableLiveData<List<String>> folders = new MutableLiveData<>();

    public MutableLiveData<HistoryItem> bookmark = new MutableLiveData<>();

    public MutableLiveData<Integer> bookmarkId = new MutableLiveData<>();

    /**
     * Set by BookmarkCallable when no stored item with a URL was found. BookmarkResultObserver
     * then shows its dialog.
     */
    public boolean changed = false;

    /**
     * The store is fetched once, when the view model is constructed.
     */
    public final HistoryRepository repository = PageHtml.getBookmarkStore();
}
