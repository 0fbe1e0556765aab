/*
 * Shows browsing history as a searchable list grouped under day headers, and lets the user open,
 * remove, copy, share or bulk-clear entries. ItemListViewModel, shared through the parent
 * fragment, supplies the loaded items and the loading, empty and back-press states; each item list
 * is pushed into the ObservableList listeners, whose SectionListener rebuilds headerManager and
 * the adapter. StickyHeaderDecoration reads sections through createItemInfo. Scroll position and
 * query are saved to BundleCache in onPause and restored in the next onViewCreated and on the
 * first item load. SectionListener is removed in onDestroyView, because the list outlives the
 * view.
 */
package app.bookmarks.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.config.HistoryItem;
import app.dialog.DialogBuilder;
import app.history.HistoryRepository;
import app.net.PageHtml;
import app.observe.ListObserver;
import app.observe.ObservableList;
import app.sections.SectionHeaderHelper;
import app.ui.click.BundleCache;
import app.ui.util.UiUtils;
import app.url.UrlUtils;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import l.c.e.k.decoration.StickyHeaderDecoration;
import l.c.e.k.edge.GlowEdgeEffectFactory;
import l.c.e.k.loading.EndReachedScrollListener;
import l.c.e.k.loading.LoadingAdapter;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import list.widget.SectionInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pridelin.blink.R;

public class HistoryFragment extends Fragment {

    //cache expired at 3 minutes
    private static final int BUNDLE_EXPIRED_IN_SECONDS = 180;
    /**
     * Rows requested by the first load when no saved state exists, and the minimum requested when
     * a saved scroll position is restored.
     */
    private static final int DEFAULT_ITEM_LOAD_COUNT = 120;

    /**
     * BundleCache key for the state written in onPause and read in onViewCreated and in the first loaded-items
     * callback.
     */
    private static final String HISTORY_BUNDLE = "HISTORY_CACHE";

    /**
     * Obtained in onCreate with the parent fragment as owner, so fragments sharing that parent and
     * factory get this same instance.
     */
    public ItemListViewModel viewModel;
    /**
     * End-of-list scroll listener; the loadingData observer sets its scrollState to 1 while
     * loading and 2 otherwise, and gives the wrapper adapter the same value.
     */
    public EndReachedScrollListener sectionDecoration;

    /**
     * Created enabled, then switched by the scrollPositionData observer; it disables itself before
     * passing a back press on to the activity.
     */
    public final OnBackPressedCallback backCallback = new BackPressCallback(true);

    /**
     * Holds the rows; the RecyclerView is given wrapperAdapter, which wraps this adapter and takes
     * the loading state.
     */
    public BaseRecyclerAdapter<HistoryItem> adapter;
    public LoadingAdapter wrapperAdapter;
    public final SectionHeaderHelper headerManager = new SectionHeaderHelper();

    public RecyclerView recyclerView;
    public TextView titleView;
    public EditText searchInput;
    public View emptyState;

    /**
     * Turns true on the first loadedItemsData emission, which then restores the saved scroll;
     * onDestroyView resets it so a recreated view restores again.
     */
    public boolean dataLoaded = false;
    private SectionListener sectionListener;
    /**
     * Source list for the adapter. SectionListener, registered in onViewCreated, mirrors every insert,
     * update, remove and replace into the adapter and headerManager.
     */
    public final ObservableList<HistoryItem> listeners = new ObservableList<>();

    /**
     * Keeps the adapter and headerManager in step with listeners. Inserts and updates only notify
     * the adapter, a removal drops one row and its header entry, and a full replace rebuilds every
     * header from the item timestamps.
     */
    public class SectionListener implements ListObserver<HistoryItem> {
        @Override
        public void onItemInserted(int index, HistoryItem item) {
            adapter.notifyItemRangeInserted(index, 1);
        }

        @Override
        public void onItemUpdated(int index, HistoryItem from, Object to) {
            adapter.notifyItemRangeChanged(
                    index, 1, null);
        }

        @Override
        public void onItemRemoved(int index, HistoryItem item) {
            // Section info is read before removeSection, while the header bounds still include the
            // removed row.
            SectionInfo section = createItemInfo(index);
            headerManager.removeSection(index);
            adapter.removeItem(index);
            if (section.isFirstItem()) {
                // ensure next item reshow header
                adapter.setItemState(index - 1, false);
            }
        }

        @Override
        public void onItemsReplaced(List<HistoryItem> items) {

            // Dates in the current year are formatted with the first pattern and older dates with
            // the second; both patterns come from string resources.
            SimpleDateFormat todayFormatter = new SimpleDateFormat(
                    getString(R.string.l4), Locale.getDefault());
            SimpleDateFormat yearsFormatter = new SimpleDateFormat(
                    getString(R.string.dl), Locale.getDefault());

            // The boundary starts at tomorrow's midnight in seconds with dayDiff 1, so the first
            // step back reaches today's midnight with dayDiff 0, and each further day subtracts
            // one.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            int CURRENT_YEAR = cal.getTime().getYear();
            int dayDiff = 1;
            cal.add(Calendar.DATE, 1);
            long dayTimestamp = cal.getTimeInMillis() / 1000;

            // Headers are cleared and rebuilt from scratch on every replace.
            headerManager.startIndexList.clear();
            headerManager.titleList.clear();
            headerManager.totalSize = 0;
            headerManager.totalSize = items.size();
            int headerRes = -1;
            for (int i = 0, size = items.size(); i < size; i++) {
                long timestamp = items.get(i).updatedAt;

                // updatedAt is compared with second-based boundaries. A header is added only when
                // an item falls before the current boundary; for items from today, today and three
                // days ago, headers go at 0 and 2, titled with the today string and then a
                // formatted date (dayDiff -3).
                if (timestamp < dayTimestamp) {
                    // minus out until dates will match
                    while (dayTimestamp > timestamp) {
                        cal.add(Calendar.DATE, -1);
                        dayTimestamp = cal.getTimeInMillis() / 1000;
                        dayDiff--;
                    }

                    // 0 means today
                    String title = null;
                    if (dayDiff == 0) {
                        headerRes = R.string.q0;
                    } else if (dayDiff == -1) { // -1 means yesterday
                        headerRes = R.string.rc;
                    } else {
                        // check if date is in the current year
                        if (new Date(dayTimestamp * 1000).getYear() == CURRENT_YEAR) {
                            title = todayFormatter.format(new Date(dayTimestamp * 1000));
                        } else {
                            title = yearsFormatter.format(new Date(dayTimestamp * 1000));
                        }
                    }

                    // headerRes is read only when no title was formatted, which happens only for
                    // dayDiff 0 or -1, right after it was set.
                    if (title == null) title = getString(headerRes);
                    headerManager.addSection(i, title);
                }
            }

            // Rows are swapped in after the headers, so the redraw triggered by
            // notifyDataSetChanged reads the new headers.
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a view-model search after each edit of the query, once the first data load has
     * arrived.
     */
    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The query set during restore in onViewCreated arrives before dataLoaded is true, so it is
            // skipped here and onViewCreated starts that search itself.
            if (!dataLoaded) {
                // prevent search before loading
                return;
            }

            // A non-empty query hides the empty state; the hasItems observer leaves it alone while
            // a query is present, so it stays hidden during a search.
            if (editable.length() > 0) {
                emptyState.setVisibility(View.GONE);
            }
            viewModel.searchItems(editable.toString());
        }
    }

/**
 * Row adapter for history items: per-view setup happens once in onItemViewCreated, and bindItem
 * only fills in the text.
 */
public class HistoryAdapter extends BaseRecyclerAdapter<HistoryItem> {

    public HistoryAdapter(ItemSpec spec, List<HistoryItem> items) {
        super(spec, items);
    }

    @Override
    public void onItemViewCreated(View view) {
        // set icon type
        ImageView imageView = view.findViewById(ItemSpec.ICON_ID);
        imageView.setImageDrawable(
                ContextCompat.getDrawable(view.getContext(), R.drawable.svg_timer)
        );
        // The icon tint is resolved from the current theme attribute.
        imageView.setColorFilter(AppUtils.resolveThemeAttr(view.getContext(), R.attr.a2));

        // render only single line for description
        TextView descView = view.findViewById(ItemSpec.DESCRIPTION_ID);
        descView.setMaxLines(1);
        descView.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void bindItem(BaseViewHolder holder, HistoryItem item, int position) {

        // Titles are cut to 256 characters with an ellipsis; URLs are shortened by
        // UrlUtils.truncateUrl.
        holder.setText2(ItemSpec.TITLE_ID, AppUtils.truncateWithEllipsis(item.getTitle(), 256));
        holder.setText2(ItemSpec.DESCRIPTION_ID, UrlUtils.truncateUrl(item.getUrl()));
    }

}


    /**
     * Describes a row's section for StickyHeaderDecoration and onItemRemoved. Without a section
     * (-1) the text is empty and the count is the whole adapter; otherwise the bounds give the
     * count and the row's offset within it. Example: bounds [5, 9] and position 7 give count 4 and
     * offset 2.
     */
    public final SectionInfo createItemInfo(int position) {
        int sectionIndex = headerManager.findSectionIndex(position);

        String sectionText;
        int firstItem;
        int numInSection;

        if (sectionIndex == -1) {
            sectionText = "";
            firstItem = position;
            numInSection = adapter.getItemCount();
        } else {
            int[] bounds = headerManager.getSectionBounds(sectionIndex);
            sectionText = headerManager.getTitle(sectionIndex);
            numInSection = bounds[1] - bounds[0];
            firstItem = position - bounds[0];
        }

        return new SectionInfo(sectionIndex, sectionText, numInSection, firstItem);
    }

    /**
     * A back press first clears a non-empty search; otherwise the callback disables itself so that
     * the press re-dispatched through the activity reaches the next handler instead of this one.
     */
    public class BackPressCallback extends OnBackPressedCallback {

        public BackPressCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            if (searchInput.getText().length() > 0) {
                searchInput.setText("");
                searchInput.clearFocus();
                return;
            }

            setEnabled(false);
            requireActivity().onBackPressed();
        }
    }

    private class ClearActionListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showClearDialog();
        }
    }

    /**
     * Loads every history entry on the io scheduler, maps the result through PageAgeBucketizer
     * into the pairs SortDialogCallback reads, and shows the dialog on the main thread.
     * AutoDispose ties the subscription to the view lifecycle; errors go to ErrorLogger.
     */
    public void showClearDialog() {
        ItemListViewModel viewModel = HistoryFragment.this.viewModel;
        HistoryRepository repository = viewModel.repository;
        RepositoryLoadTask loader = new RepositoryLoadTask(viewModel, repository);
        ((SingleSubscribeProxy) ((Single.fromCallable(loader))
                .map(PageAgeBucketizer.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner()))))
        ).subscribe(new SortDialogCallback(this), ErrorLogger.INSTANCE);
    }

    /**
     * A plain tap passes state 0; the long-press menu passes 2 for open and 1 for a new tab.
     */
    public void openItem(int position) {
        viewModel.setTagStateAt(position, 0);
    }

    /**
     * action is the index in the long-press menu built in onViewCreated, so the case order must match that
     * array: open, new tab, remove, copy, share.
     */
    public void handleItemAction(int position, int action) {

        // Clicks without a valid adapter position do nothing.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        switch (action) {
            case 0:
                // open
                viewModel.setTagStateAt(position, 2);
                break;
            case 1:
                // open in new tab
                viewModel.setTagStateAt(position, 1);
                break;
            // Removal lowers model.offset by one. With a single loaded item the list is emptied
            // and set back into loadedItems; otherwise the row is removed from loadedItems and
            // from listeners, and SectionListener updates the view. In both cases the repository
            // delete runs in the background.
            case 2: {
                // remove
                ItemListViewModel model = viewModel;
                List<HistoryItem> items = model.loadedItems.getValue();
                HistoryItem item = null;
                if (items != null && position >= 0 && position < items.size()) {
                    model.offset--;
                    if (items.size() == 1) {
                        // The id is read here, before clear empties the list.
                        BrowserUtils.runInBackground(new DeleteRunnable(viewModel, items.get(0).id));
                        items.clear();
                        model.loadedItems.setValue(items);
                    } else {
                        item = items.remove(position);
                    }
                }
                if (item != null) {
                    listeners.removeItem(position);
                    BrowserUtils.runInBackground(new DeleteRunnable(viewModel, item.id));
                }
                break;
            }
            // Copy and share both use the entry name the view model returns for that position.
            case 3:
                Context context = requireContext();
                AppUtils.copyToClipboard(
                        context,
                        viewModel.getNameAt(position), context.getString(R.string.pq)
                );
                break;
            case 4:
                BrowserUtils.shareText(requireContext(), viewModel.getNameAt(position));
                break;
        }
    }

    /**
     * position indexes the reversed dialog list; its ListItem index points back into list, and the
     * first value of that pair goes to deleteSince through FetchByIdTask. On success ClearCallback
     * resets the view model.
     */
    public void deleteEntry(List list, List sortedItems, int position) {
        ItemListViewModel viewModel = this.viewModel;
        long time = (Long) ((Pair) list.get(((DialogBuilder.ListItem) sortedItems.get(position)).index)).first;
        FetchByIdTask task = new FetchByIdTask(viewModel, time);
        Single.fromCallable(task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClearCallback(viewModel), ErrorLogger.INSTANCE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.w, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(requireParentFragment(), PageHtml.getPreferences()).get(ItemListViewModel.class);
    }

    /**
     * Builds the list and wires clicks, search, back handling and observers, registers
     * SectionListener, then either loads default history or restores the saved scroll, query and
     * load size from BundleCache.
     */
    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        recyclerView = v.findViewById(R.id.da);
        titleView = v.findViewById(R.id.ew);
        titleView.setText(AppUtils.getDefaultTitle(getContext()));
        searchInput = v.findViewById(R.id.b0);
        emptyState = v.findViewById(R.id.bj);

        LinearLayoutManager layoutManager = new LinearLayoutManager(v.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ItemSpec spec = new ItemSpec(-4, 0);
        adapter = new HistoryAdapter(spec, new ArrayList<>());
        wrapperAdapter = new LoadingAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        recyclerView.setEdgeEffectFactory(new GlowEdgeEffectFactory());

        // section headers of the list
        StickyHeaderDecoration listDecoration = new StickyHeaderDecoration(requireContext(), this::createItemInfo);
        listDecoration.backgroundColor = AppUtils.resolveThemeAttr(requireContext(), R.attr.f);
        recyclerView.addItemDecoration(listDecoration);

        // A tap opens the row; a long press shows the five-action menu, and ItemActionListener
        // passes the chosen index to handleItemAction.
        adapter.itemClickListener = (view, position) -> openItem(position);

        adapter.longClickListener = (view, position) -> {
                    DialogBuilder dialogBuilder = DialogBuilder.create(view.getContext());
                    ItemActionListener listener = new ItemActionListener(this, position);
                    dialogBuilder.setItems(
                            new String[]{
                                    getString(R.string.a_),
                                    getString(R.string.aa),
                                    getString(R.string.s),
                                    getString(R.string.n),
                                    getString(R.string.an)
                            },
                            listener
                    );
                    dialogBuilder.showAnchored(view);
                    return true;
                };

        Drawable clearIcon = ContextCompat.getDrawable(requireContext(), R.drawable.a7);
        // The clear icon is tinted only if the drawable resolved; addClearIcon is called in either
        // case.
        if (clearIcon != null) {
            clearIcon.setColorFilter(
                    AppUtils.resolveThemeAttr(requireContext(), R.attr.a2),
                    PorterDuff.Mode.SRC_IN
            );
        }
        UiUtils.addClearIcon(searchInput, clearIcon);
        searchInput.addTextChangedListener(new SearchTextWatcher());
        v.findViewById(R.id.ep).setOnClickListener(new ClearActionListener());

        // Each emission replaces the items in listeners. The scroll is restored only on the first
        // emission, once rows exist for the saved position.
        viewModel.loadedItemsData.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object value) {
                List<HistoryItem> items = (List<HistoryItem>) value;
                listeners.setItems(items);

                if (!dataLoaded) {
                    dataLoaded = true;

                    Bundle bundle = BundleCache.getInstance().getBundle(HISTORY_BUNDLE);
                    if (bundle != null) {
                        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            linearLayoutManager.scrollToPositionWithOffset(
                                    bundle.getInt("position", 0),
                                    bundle.getInt("offset", 0)
                            );
                        }
                    }
                }
            }
        });
        // While a query is typed the empty state is left as it is; the title shows only when there
        // are items.
        viewModel.hasItems.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object value) {
                Boolean hasItems = (Boolean) value;
                int length = searchInput.getText().length();
                if (length == 0) {
                    emptyState.setVisibility(hasItems ? View.GONE : View.VISIBLE);
                }

                titleView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
            }
        });

        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        // back press is handled here only in state 2
        viewModel.scrollPositionData.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object value) {
                Integer position = (Integer) value;
                backCallback.setEnabled(position == 2);
            }
        });

        sectionDecoration = new EndReachedScrollListener();
        sectionDecoration.callback = new ListContainerHolder(this);

        recyclerView.addOnScrollListener(sectionDecoration);
        viewModel.loadingData.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object value) {
                Boolean isLoading = (Boolean) value;
                sectionDecoration.scrollState = isLoading ? 1 : 2;
                wrapperAdapter.setLoadingState(isLoading ? 1 : 2);
            }
        });

        // register for list change events
        sectionListener = new SectionListener();
        // observers is created lazily, so it may still be null here.
        if (listeners.observers == null) {
            listeners.observers = new ArrayList<>();
        }
        listeners.observers.add(sectionListener);
        Bundle bundle = BundleCache.getInstance().getBundle(HISTORY_BUNDLE);
        // Without saved state the default count is loaded. With it, the parent's scrollY and the
        // query are restored; setText does not start a search because dataLoaded is still false,
        // so an empty query loads at least position + 20 rows and a non-empty one is searched
        // directly. Example: saved position 200 loads 220 rows, and position 50 loads 120.
        if (bundle == null) {
            // load defaults
            viewModel.loadMore(DEFAULT_ITEM_LOAD_COUNT);
        } else {
            // restore scroll

            View parent = v.findViewById(R.id.ar);
            parent.setScrollY(bundle.getInt("scrollY", 0));

            // restore search query
            String query = bundle.getString("query", "");
            searchInput.setText(query);

            if (query.isEmpty()) {
                // restore history
                viewModel.loadMore(
                        Math.max(DEFAULT_ITEM_LOAD_COUNT, bundle.getInt("position") + 20)
                );
            } else {
                // search items
                viewModel.searchItems(query);
            }
        }
    }

    /**
     * Saves the top visible row's position and pixel offset, the parent's scrollY and the query
     * under HISTORY_BUNDLE, with expired_time set to the current epoch seconds plus 180; when no
     * row is visible the entry is removed instead. The keyboard is hidden afterwards.
     */
    @Override
    public void onPause() {

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            View topView = layoutManager.getChildAt(0);
            if (topView == null) {
                BundleCache.getInstance().bundles.remove(HISTORY_BUNDLE);
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("expired_time",
                        (System.currentTimeMillis() / 1000) + BUNDLE_EXPIRED_IN_SECONDS);
                bundle.putInt("scrollY",
                        ((ViewGroup) recyclerView.getParent()).getScrollY());

                bundle.putInt("position", layoutManager.getPosition(topView));
                // Pixel offset of the top row, passed back to scrollToPositionWithOffset together with its position on
                // restore.
                bundle.putInt("offset", topView.getTop());
                bundle.putString("query", searchInput.getText().toString());

                if (bundle.isEmpty()) {
                    BundleCache.getInstance().bundles.remove(HISTORY_BUNDLE);
                } else {
                    BundleCache.getInstance().bundles.put(HISTORY_BUNDLE, bundle);
                }
            }
        }

        AppUtils.hideKeyboardFrom(searchInput);

        super.onPause();
    }

    /**
     * Unregisters SectionListener, since listeners belongs to the fragment and outlives this view
     * and its adapter, and clears dataLoaded so the next view restores its state again.
     */
    @Override
    public void onDestroyView() {
        if (listeners.observers != null) {
            listeners.observers.remove(sectionListener);
        }
        sectionListener = null;
        dataLoaded = false;
        super.onDestroyView();
    }

    /** The end-of-list callback: EndReachedScrollListener loads more through its fragment. */
    public static class ListContainerHolder implements EndReachedScrollListener.ScrollCallback {
        public final HistoryFragment fragment;

        public ListContainerHolder(HistoryFragment fragment) {
            this.fragment = fragment;
        }
    }
}
