/*
 * Holds two item lists as LiveData and loads them from the HistoryRepository with RxJava, running
 * each query on the io scheduler and delivering results on the main thread. loadedItems grows page
 * by page through offset and loading. filteredItems holds the contents of the folder named by
 * query, and localCount gives the number of folders at its head. Each MutableLiveData is also
 * exposed through a read-only LiveData field. Per-item tag states live in states, and each change
 * fires updateSignal or secondarySignal. Callers must be on the main thread because these methods
 * call setValue.
 */
package app.bookmarks.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.bookmarks.list.BookmarkComparator;
import app.config.HistoryItem;
import app.history.HistoryRepository;
import app.settings.store.SettingsAccessor;
import app.ui.SingleEventLiveData;
import app.ui.key.CacheKey;
import app.view.ItemComparator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class ItemListViewModel extends ViewModel {
    public final HistoryRepository repository;
    public final SettingsAccessor settings;
    /**
     * Tag states keyed by item name; setTagState either updates the matching entry or appends a
     * new one.
     */
    public final List<CacheKey> states;
    /**
     * Value from settings.getSortMode() at construction; it is used here only to build sorter.
     */
    public int pageLimit;
    public BookmarkComparator sorter;

    public LiveData<Integer> progressState;

    public final SingleEventLiveData<Void> updateSignal;
    public LiveData<Void> updateSignalData;

    public final SingleEventLiveData<Void> secondarySignal;
    public LiveData<Void> secondarySignalData;

    public final MutableLiveData<Integer> scrollPosition;
    public LiveData<Integer> scrollPositionData;

    public final MutableLiveData<List<HistoryItem>> loadedItems;
    public LiveData<List<HistoryItem>> loadedItemsData;
    public LiveData<Boolean> hasItems;
    /**
     * Start index of the next page; after each non-empty page it equals the size of loadedItems.
     */
    public int offset;

    /**
     * True while another page may exist, meaning the last page filled its limit.
     */
    public MutableLiveData<Boolean> loading;
    public LiveData<Boolean> loadingData;
    /**
     * Folder whose contents fill filteredItems; it starts empty and is copied into title on each
     * change.
     */
    public String query;

    public final MutableLiveData<List<HistoryItem>> filteredItems;
    public LiveData<List<HistoryItem>> filteredItemsData;
    public LiveData<Boolean> hasFiltered;

    public final SingleEventLiveData<Integer> countSignal;
    public LiveData<Integer> countSignalData;
    public final MutableLiveData<String> title;
    public LiveData<String> titleData;

    /**
     * Number of folders at the head of filteredItems, or 0 after a keyword search.
     */
    public int localCount;

    public ItemListViewModel(final HistoryRepository repository, final SettingsAccessor settings) {
        this.states = new ArrayList<>();
        this.progressState = new SingleEventLiveData<>();
        this.updateSignal = new SingleEventLiveData<>();
        this.updateSignalData = this.updateSignal;
        this.secondarySignal = new SingleEventLiveData<>();
        this.secondarySignalData = this.secondarySignal;
        this.scrollPosition = new MutableLiveData<>();
        this.scrollPositionData = this.scrollPosition;
        this.loadedItems = new MutableLiveData<>();
        this.loadedItemsData = this.loadedItems;
        this.hasItems = Transformations.map(loadedItems, EmptyListMapper.INSTANCE::apply);
        this.offset = 0;
        this.loading = new MutableLiveData<>();
        this.loadingData = this.loading;
        this.query = "";
        this.filteredItems = new MutableLiveData<>();
        this.filteredItemsData = this.filteredItems;
        this.hasFiltered = Transformations.map(filteredItems, EmptyListMapper.INSTANCE::apply);
        this.countSignal = new SingleEventLiveData<>();
        this.countSignalData = this.countSignal;
        this.title = new MutableLiveData<>();
        this.titleData = this.title;

        this.repository = repository;
        this.settings = settings;
        this.pageLimit = settings.getSortMode();
        this.sorter = new BookmarkComparator(this.pageLimit);
    }

    /**
     * Returns the URL of the loaded item at index, or null when the list is unset or the index is
     * out of range.
     */
    public String getNameAt(final int index) {
        final List<HistoryItem> items = this.loadedItems.getValue();
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index).getUrl();
        }
        return null;
    }

    public void setScrollPosition(final int position) {
        scrollPosition.setValue(position);
    }

    /**
     * Null or empty text restarts paging from offset 0 with a first page of 120. Any other text
     * replaces loadedItems with the repository search result and leaves offset unchanged.
     */
    public void searchItems(final String text) {
        if (text == null || text.isEmpty()) {
            offset = 0;
            loadedItems.setValue(new ArrayList<>());
            loadMore(120);
        } else {
            Single.fromCallable(new Callable() {
                @Override
                public final Object call() {
                    return repository.search(text, 1024);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer() {
                    @Override
                    public void accept(final Object items) {
                        loading.setValue(false);
                        loadedItems.setValue((List<HistoryItem>) items);
                    }
                }, ErrorLogger.INSTANCE
            );
        }
    }

    /**
     * A null or empty keyword reloads the current folder. Otherwise filter becomes the new folder,
     * with null treated as empty, and the keyword search runs inside that folder with results
     * sorted by ItemComparator.
     */
    public void applyFilter(final String keyword, final String filter) {
        if (keyword == null || keyword.isEmpty()) {
            loadByQuery(query);
        } else {
            this.query = filter == null ? "" : filter;
            this.title.setValue(this.query);
            // Copied into a final local so the background call searches the folder chosen here,
            // even if query changes before the call runs.
            final String folder = this.query;

            Single.fromCallable(new Callable() {
                @Override
                public final Object call() {
                    return repository.searchInFolder(keyword, folder, 0);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer() {
                    @Override
                    public void accept(final Object items) {
                        final List<HistoryItem> list = (List<HistoryItem>) items;
                        Collections.sort(list, new ItemComparator());
                        filteredItems.setValue(list);
                        // After a keyword search, localCount is set to 0 instead of counting
                        // leading folders.
                        localCount = 0;
                    }
                }, ErrorLogger.INSTANCE
            );
        }
    }

    public int getItemCount() {
        // Size of filteredItems, or 0 while it is unset.
        return this.filteredItems.getValue() == null ? 0 : this.filteredItems.getValue().size();
    }

    public HistoryItem getItem(final int position) {
        final List<HistoryItem> list = this.filteredItems.getValue();
        if (list != null && position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    /**
     * Removes in place without calling setValue, so observers of filteredItems receive no new
     * value; callers must update their own adapter, as RemoveItemTask does.
     */
    public HistoryItem removeItem(final int position) {
        final List<HistoryItem> list = this.filteredItems.getValue();
        if (list != null && position >= 0 && position < list.size()) {
            return list.remove(position);
        }
        return null;
    }

    /**
     * Null or empty names are ignored. An existing key for the name has its count replaced;
     * otherwise a new key is added. State 2 then fires secondarySignal, and any other state fires
     * updateSignal.
     */
    public void setTagState(final String name, final int state) {
        if (name != null && !name.isEmpty()) {
            final CacheKey key = new CacheKey(name, state);

            final int index = states.indexOf(key);
            if (index >= 0) {
                states.get(index).count = state;
            } else {
                states.add(key);
            }

            if (state != 2) {
                updateSignal.setValue(null);
            } else {
                secondarySignal.setValue(null);
            }
        }
    }

    /**
     * The position is resolved in loadedItems, not in filteredItems, and the item's URL serves as
     * the tag name; out-of-range positions do nothing.
     */
    public void setTagStateAt(final int position, final int state) {
        final List<HistoryItem> list = this.loadedItems.getValue();
        if (list != null && position >= 0 && position < list.size()) {
            final HistoryItem item = list.get(position);
            setTagState(item.getUrl(), state);
        }
    }

    /**
     * Fetches up to limit items starting at offset and appends them to a fresh copy of
     * loadedItems, so observers receive a new list. Example with limit 120: a full page of 120
     * gives offset 120 and loading true; a following page of 30 gives offset 150 and loading
     * false.
     */
    public void loadMore(final int limit) {
        Single.fromCallable(new Callable() {
            @Override
            public final Object call() {
                // offset is read when the callable runs on the io thread, not when loadMore is
                // called.
                return repository.getPage(offset, limit);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            new Consumer() {
                @Override
                public final void accept(final Object items) {
                    final List<HistoryItem> list = (List<HistoryItem>) items;
                    // An empty page ends paging and makes sure loadedItems holds at least an empty
                    // list.
                    if (list.isEmpty()) {
                        if (loadedItems.getValue() == null) {
                            loadedItems.setValue(new ArrayList<>());
                        }
                        loading.setValue(false);
                    } else {
                        final List<HistoryItem> newList = new ArrayList<>();
                        if (loadedItems.getValue() != null) {
                            newList.addAll(loadedItems.getValue());
                        }

                        newList.addAll(list);
                        offset = newList.size();
                        loadedItems.setValue(newList);
                        loading.setValue(list.size() >= limit);
                    }
                }
            }, ErrorLogger.INSTANCE
        );
    }

    /**
     * query and title change at once on the calling thread, while the items arrive later and are
     * sorted with sorter before they are posted.
     */
    public void loadByQuery(final String text) {
        this.query = text;
        this.title.setValue(this.query);

        Single.just(text).map(
            new Function() {
                @Override
                public final Object apply(final Object value) {
                    return ItemListViewModel.this.queryItems(text);
                }
            }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            new Consumer() {
                @Override
                public final void accept(final Object items) {
                    final List<HistoryItem> list = (List<HistoryItem>) items;
                    Collections.sort(list, sorter);

                    filteredItems.setValue(list);

                    // number of folders sorted to the front of the list
                    int count = 0;
                    // Example: folder, folder, bookmark, folder gives 2, because counting stops at
                    // the first non-folder.
                    for (final HistoryItem item : list) {
                        if (!item.isFolder()) {
                            break;
                        } else {
                            ++count;
                        }
                    }
                    localCount = count;
                }
            }, ErrorLogger.INSTANCE
        );
    }

    public void reload() {
        loadByQuery(this.query);
    }

    public List queryItems(final String query) {
        return this.repository.getFolderItems(query);
    }

    /**
     * Works like the empty-text path of searchItems, but also clears loading before requesting the
     * first page of 120.
     */
    public void reset() {
        offset = 0;
        loadedItems.setValue(new ArrayList<>());
        loading.setValue(false);
        loadMore(120);
    }

    /**
     * The library screen reports the page type it shows (1 bookmarks, 2 history, 3 offline, 0
     * none) through scrollPosition, which each page observes to take the back key.
     */
    public void setActivePage(final int type) {
        setScrollPosition(type);
    }
}
