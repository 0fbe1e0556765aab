package app.bookmarks.ui;

import androidx.lifecycle.LiveData;

import app.bookmarks.list.BookmarkComparator;
import app.config.HistoryItem;
import app.history.HistoryRepository;
import app.settings.store.SettingsAccessor;
import app.ui.SingleEventLiveData;
import app.ui.key.CacheKey;
import app.view.ItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Holds two lists. loadedItems is paged by offset and used for search. filteredItems is the folder
 * view named by query.
 */
public class ItemListViewModel extends c.j.c0 {
    public final HistoryRepository repository;
    public final SettingsAccessor settings;
    public final List<CacheKey> states;
    public int pageLimit;
    public BookmarkComparator sorter;

    public LiveData<Integer> progressState;

    public final SingleEventLiveData<Void> updateSignal;
    public LiveData<Void> updateSignalData;

    public final SingleEventLiveData<Void> secondarySignal;
    public LiveData<Void> secondarySignalData;

    public final c.j.r<Integer> scrollPosition;
    public LiveData<Integer> scrollPositionData;

    public final c.j.r<List<HistoryItem>> loadedItems;
    public LiveData<List<HistoryItem>> loadedItemsData;
    public LiveData<Boolean> hasItems;
    public int offset;

    public c.j.r<Boolean> loading;
    public LiveData<Boolean> loadingData;
    public String query;

    public final c.j.r<List<HistoryItem>> filteredItems;
    public LiveData<List<HistoryItem>> filteredItemsData;
    public LiveData<Boolean> hasFiltered;

    public final SingleEventLiveData<Integer> countSignal;
    public LiveData<Integer> countSignalData;
    public final c.j.r<String> title;
    public LiveData<String> titleData;

    public int checkedCount;

    public ItemListViewModel(final HistoryRepository repository, final SettingsAccessor settings) {
        this.states = new ArrayList<>();
        this.progressState = new SingleEventLiveData<>();
        this.updateSignal = new SingleEventLiveData<>();
        this.updateSignalData = this.updateSignal;
        this.secondarySignal = new SingleEventLiveData<>();
        this.secondarySignalData = this.secondarySignal;
        this.scrollPosition = new c.j.r<>();
        this.scrollPositionData = this.scrollPosition;
        this.loadedItems = new c.j.r<>();
        this.loadedItemsData = this.loadedItems;
        this.hasItems = c.e.b.c_2.x(loadedItems, EmptyListMapper.INSTANCE);
        this.offset = 0;
        this.loading = new c.j.r<>();
        this.loadingData = this.loading;
        this.query = "";
        this.filteredItems = new c.j.r<>();
        this.filteredItemsData = this.filteredItems;
        this.hasFiltered = c.e.b.c_2.x(filteredItems, EmptyListMapper.INSTANCE);
        this.countSignal = new SingleEventLiveData<>();
        this.countSignalData = this.countSignal;
        this.title = new c.j.r<>();
        this.titleData = this.title;

        this.repository = repository;
        this.settings = settings;
        // pageLimit receives the stored sort mode, not a page size. loadMore takes its limit
        // separately.
        this.pageLimit = settings.getSortMode();
        this.sorter = new BookmarkComparator(this.pageLimit);
    }

    /**
     * Reads loadedItems, not the folder list, and gives null for an index outside it.
     */
    public String getNameAt(final int index) {
        final List<HistoryItem> items = this.loadedItems.d();
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index).getUrl();
        }
        return null;
    }

    public void setScrollPosition(final int position) {
        scrollPosition.k(position);
    }

    public void searchItems(final String text) {
        // Empty text restarts paging from zero with an empty list, then asks for the first 120
        // entries.
        if (text == null || text.isEmpty()) {
            offset = 0;
            loadedItems.k(new ArrayList<>());
            loadMore(120);
        } else {
            new f.a.a.f.d.d.a<>(new Callable() {
                @Override
                public final Object call() {
                    // A search replaces the loaded list with at most 1024 matches and leaves
                    // offset unchanged.
                    return repository.search(text, 1024);
                }
            }).h(f.a.a.j.a.b).e(f.a.a.a.c.b_2.a()).d(
                new f.a.a.e.c_2() {
                    @Override
                    public void a(final Object items) {
                        loading.k(false);
                        loadedItems.k((List<HistoryItem>) items);
                    }
                }, ErrorLogger.INSTANCE
            );
        }
    }

    public void applyFilter(final String keyword, final String filter) {
        // An empty keyword reloads the current folder and ignores filter.
        if (keyword == null || keyword.isEmpty()) {
            loadByQuery(query);
        } else {
            // A null filter becomes an empty folder name, which is also shown as the title.
            this.query = filter == null ? "" : filter;
            this.title.k(this.query);
            final String folder = this.query;

            new f.a.a.f.d.d.a<>(new Callable() {
                @Override
                public final Object call() {
                    return repository.searchInFolder(keyword, folder, 0);
                }
            }).h(f.a.a.j.a.b).e(f.a.a.a.c.b_2.a()).d(
                new f.a.a.e.c_2() {
                    @Override
                    public void a(final Object items) {
                        final List<HistoryItem> list = (List<HistoryItem>) items;
                        // Search results use ItemComparator rather than sorter. checkedCount
                        // resets to 0, so no folder prefix is counted.
                        Collections.sort(list, new ItemComparator());
                        filteredItems.k(list);
                        checkedCount = 0;
                    }
                }, ErrorLogger.INSTANCE
            );
        }
    }

    /**
     * Returns 0 while no folder list has been set.
     */
    public int getItemCount() {
        return this.filteredItems.d() == null ? 0 : this.filteredItems.d().size();
    }

    public HistoryItem getItem(final int position) {
        final List<HistoryItem> list = this.filteredItems.d();
        if (list != null && position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    /**
     * Removes from the held list in place without setting a new value. checkedCount is not
     * adjusted.
     */
    public HistoryItem removeItem(final int position) {
        final List<HistoryItem> list = this.filteredItems.d();
        if (list != null && position >= 0 && position < list.size()) {
            return list.remove(position);
        }
        return null;
    }

    /**
     * An existing key found by CacheKey equality gets its count overwritten; otherwise the key is
     * appended. State 2 fires secondarySignal and any other state fires updateSignal.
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
                updateSignal.k(null);
            } else {
                secondarySignal.k(null);
            }
        }
    }

    /**
     * Positions index loadedItems, not filteredItems.
     */
    public void setTagStateAt(final int position, final int state) {
        final List<HistoryItem> list = this.loadedItems.d();
        if (list != null && position >= 0 && position < list.size()) {
            final HistoryItem item = list.get(position);
            setTagState(item.getUrl(), state);
        }
    }

    public void loadMore(final int limit) {
        new f.a.a.f.d.d.a<>(new Callable() {
            @Override
            public final Object call() {
                // offset is read when the background call runs, not when loadMore is called.
                return repository.getPage(offset, limit);
            }
        }).h(f.a.a.j.a.b).e(f.a.a.a.c.b_2.a()).d(
            new f.a.a.e.c_2() {
                @Override
                public final void a(final Object items) {
                    final List<HistoryItem> list = (List<HistoryItem>) items;
                    // An empty page still leaves a non-null list for observers and stops further
                    // paging.
                    if (list.isEmpty()) {
                        if (loadedItems.d() == null) {
                            loadedItems.k(new ArrayList<>());
                        }
                        loading.k(false);
                    } else {
                        final List<HistoryItem> newList = new ArrayList<>();
                        if (loadedItems.d() != null) {
                            newList.addAll(loadedItems.d());
                        }

                        newList.addAll(list);
                        // offset becomes the total loaded. For example, 120 already loaded plus 45
                        // new gives 165, where the next page starts.
                        offset = newList.size();
                        loadedItems.k(newList);
                        // A full page means more may remain. With limit 120, a page of 120 keeps
                        // loading true and a page of 45 ends it.
                        loading.k(list.size() >= limit);
                    }
                }
            }, ErrorLogger.INSTANCE
        );
    }

    public void loadByQuery(final String text) {
        this.query = text;
        this.title.k(this.query);

        // Null text throws NullPointerException here, after query and title were already set.
        Objects.requireNonNull(text, "item is null");
        new f.a.a.f.d.d.b_2<>(text).c(
            new f.a.a.e.d_2() {
                @Override
                public final Object apply(final Object value) {
                    return ItemListViewModel.this.queryItems(text);
                }
            }
        ).h(f.a.a.j.a.b).e(f.a.a.a.c.b_2.a()).d(
            new f.a.a.e.c_2() {
                @Override
                public final void a(final Object items) {
                    final List<HistoryItem> list = (List<HistoryItem>) items;
                    Collections.sort(list, sorter);

                    filteredItems.k(list);

                    // number of folders sorted to the front of the list
                    int count = 0;
                    // Counts only the leading run of folders. For example, [folder, folder,
                    // bookmark, folder] gives 2, so this relies on sorter putting folders first.
                    for (final HistoryItem item : list) {
                        if (!item.isFolder()) {
                            break;
                        } else {
                            ++count;
                        }
                    }
                    checkedCount = count;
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
     * loading is cleared before the first page is requested again from offset 0.
     */
    public void reset() {
        offset = 0;
        loadedItems.k(new ArrayList<>());
        loading.k(false);
        loadMore(120);
    }
}
