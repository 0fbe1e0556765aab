/*
 * Shows the bookmarks of one folder in a RecyclerView and lets the user search, sort, select,
 * delete, move, reorder by drag, import and export them. All state lives in an ItemListViewModel
 * shared through the parent fragment. LiveData observers set up in onViewCreated push list, hint,
 * title, back-state and count changes into the views, while clicks, menus and drags call back into
 * the view model or its repository. Rows below viewModel.localCount are fixed: they can't be
 * selected or dragged, and drag indices sent for storage are counted from that row. Scroll
 * position, folder and search text are saved to BundleCache in onPause and read back in
 * onViewCreated, where the restored flag holds off the search watcher and scroll restore until the
 * first list arrives.
 */
package app.bookmarks.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.MaybeSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.config.HistoryItem;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.folder.FolderPickerFragment;
import app.folder.model.SearchFragment;
import app.bookmarks.list.BookmarkAdapter;
import app.bookmarks.list.BookmarkComparator;
import app.util2.BrowserUtils;
import pridelin.blink.R;
import app.ui.click.BundleCache;
import app.intent.contract.CreateDocumentContract;
import app.intent.contract.OpenDocumentContract;
import app.dialog.DialogBuilder;
import app.selection.SelectionSet;
import app.ui.snackbar.Snackbar;
import app.ui.util.UiUtils;
import app.util.AppUtils;
import l.c.e.k.edge.GlowEdgeEffectFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class BookmarksFragment extends Fragment {

    public RecyclerView recyclerView;
    public EditText queryInput;
    public TextView sortButton, selectButton, selectAllButton, deleteButton, moveButton, titleView;
    public View hintView;
    public BookmarkAdapter adapter;
    public ItemListViewModel viewModel;
    public ItemTouchHelper touchHelper;
    public SelectionSet selection;
    /**
     * False from the start of each onViewCreated until the first filteredItemsData value is shown.
     * While false, the SearchTextWatcher ignores edits, so the cached query set in onViewCreated
     * doesn't start a second filter. The scroll restore runs only on that false-to-true step.
     */
    public boolean restored = false;
    /**
     * One instance serves every view this fragment creates. It is registered against each view's
     * lifecycle, and scrollPositionData turns it on and off.
     */
    public final OnBackPressedCallback backCallback = new BackPressedCallback(true);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireParentFragment throws IllegalStateException when the fragment isn't nested.
        // Scoping the provider to the parent lets the view model outlive this fragment's views and
        // be shared with the parent's other children. PageHtml.getPreferences() is passed as the
        // factory.
        ViewModelProvider provider = new ViewModelProvider(requireParentFragment(), PageHtml.getPreferences());
        viewModel = provider.get(ItemListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(pridelin.blink.R.layout.p, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Reset here so a recreated view restores the cached scroll again on its first list, even
        // when the view model already holds data.
        restored = false;
        recyclerView = view.findViewById(pridelin.blink.R.id.da);
        titleView = view.findViewById(pridelin.blink.R.id.ew);
        titleView.setText(AppUtils.getDefaultTitle(getContext()));

        queryInput = view.findViewById(pridelin.blink.R.id.b0);
        hintView = view.findViewById(pridelin.blink.R.id.bj);
        selectButton = view.findViewById(pridelin.blink.R.id.ev);
        sortButton = view.findViewById(pridelin.blink.R.id.fa);
        selectAllButton = view.findViewById(pridelin.blink.R.id.fd);
        moveButton = view.findViewById(pridelin.blink.R.id.fb);
        deleteButton = view.findViewById(pridelin.blink.R.id.er);

        // A new SelectionSet per view, so a recreated view starts with no selected rows.
        selection = new SelectionSet();
        selection.listener = new SelectionListener();

        adapter = new BookmarkAdapter();
        adapter.clickCallback = new ItemClickHandler(this) {
            @Override
            public void onClick(RecyclerView.ViewHolder holder) {
                onBookmarkClick(holder);
            }

            @Override
            public void onIconClick(RecyclerView.ViewHolder holder) {
                // If getItem returns null for this position, the tap does nothing. Otherwise the
                // icon tap has the same effect as a plain tap on a non-folder row: tag state 0 for
                // the item's URL.
                int position = holder.getAdapterPosition();
                HistoryItem item = viewModel.getItem(position);
                if (item == null) {
                    return;
                }
                viewModel.setTagState(item.getUrl(), 0);
            }
        };
        adapter.longClickCallback = new ItemLongClickHandler(this) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder holder) {
                // DragSortCallback turns off long-press dragging, so every drag starts from an
                // explicit startDrag call such as this one.
                touchHelper.startDrag(holder);
            }

            @Override
            public void onIconTouch(RecyclerView.ViewHolder holder) {
                touchHelper.startDrag(holder);
            }
        };
        adapter.selectionCallback = new SelectionHandler(this) {
            @Override
            public void onSelect(RecyclerView.ViewHolder holder) {
                int position = holder.getAdapterPosition();
                // Adds a row only while selection mode is on, only past the fixed rows and only
                // once. With localCount 3, positions 0 to 2 are never added.
                if (selection.active && position >= viewModel.localCount && !selection.positions.contains(position)) {
                    selection.setActive(true);
                    selection.positions.add(position);
                }
            }

            @Override
            public boolean isSelectionActive() {
                return selection.active;
            }

            @Override
            public boolean isSelected(int position) {
                // Fixed rows always report unselected, whatever the set holds.
                if (position < viewModel.localCount) {
                    return false;
                }
                return selection.positions.contains(position);
            }
        };

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        recyclerView.setEdgeEffectFactory(new GlowEdgeEffectFactory());

        // touchHelper must be assigned before any row can be touched, because the long-click and
        // touch handlers above read it when they fire.
        touchHelper = new ItemTouchHelper(new DragSortCallback());
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.touchCallback = new TouchHandler(this) {

            @Override
            public boolean onNeedDrag() {
                // Sort order 2 turns dragging off. onMove() and the drop handler in
                // onSelectedChanged() check the same value.
                return viewModel.pageLimit != 2;
            }

            @Override
            public void onActiveDrag(RecyclerView.ViewHolder viewHolder) {
                touchHelper.startDrag(viewHolder);
            }
        };

        Context context = requireContext();

        // The clear icon for the search box is tinted with the theme colour. API 29 and up take a
        // PorterDuffColorFilter, while older levels use the setColorFilter(int, Mode) overload.
        // Both give SRC_IN tinting.
        Drawable drawable = ContextCompat.getDrawable(context, pridelin.blink.R.drawable.a7);

        if (drawable != null) {
            int color = AppUtils.resolveThemeAttr(requireContext(), pridelin.blink.R.attr.a2);
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
            } else {
                drawable.setColorFilter(color, mode);
            }
        }

        UiUtils.addClearIcon(queryInput, drawable);
        queryInput.addTextChangedListener(new SearchTextWatcher());

        selectButton.setOnClickListener((v) -> {
            toggleSelectionMode();
        });

        selectAllButton.setOnClickListener((v) -> {
            toggleSelectAll();
        });

        moveButton.setOnClickListener((v) -> {
            openFolder();
        });

        deleteButton.setOnClickListener((v) -> {
            confirmDelete();
        });

        sortButton.setOnClickListener((v) -> {
            showMoreMenu();
        });

        // Each emission replaces the adapter's list and rebinds every row. Only the first one
        // after view creation also scrolls to the cached position and offset.
        viewModel.filteredItemsData.observe(this.getViewLifecycleOwner(), (items) -> {
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
            if (!restored) {
                restored = true;
                Bundle bundle = BundleCache.getInstance().getBundle("BOOKMARK_CACHE");
                if (bundle != null) {

                    if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                        // The cast holds because onViewCreated installed a LinearLayoutManager
                        // above.
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        manager.scrollToPositionWithOffset(bundle.getInt("position", 0), bundle.getInt("offset", 0));
                    }

                }
            }
        });

        // This observer only ever shows the hint, and only while the search box is empty. Hiding
        // it is left to the SearchTextWatcher. The title row is visible exactly when has is true.
        viewModel.hasFiltered.observe(this.getViewLifecycleOwner(), (has) -> {
            if (!hasQuery()) {
                hintView.setVisibility(View.VISIBLE);
            }
            titleView.setVisibility(has ? View.VISIBLE : View.GONE);
        });
        viewModel.countSignalData.observe(this.getViewLifecycleOwner(), (count) -> {

            // A positive count shows the formatted count message. Zero or a negative value shows
            // the other message.
            if (count > 0) {
                AppUtils.showDialogOnUiThread(requireContext(), getString(R.string.cc, count), null, null);
            } else {
                Context messageContext = requireContext();
                AppUtils.showDialogOnUiThread(messageContext, messageContext.getString(R.string.hg), null, null);
            }

        });
        // Tied to the view lifecycle, so the dispatcher drops the callback when this view is
        // destroyed. The next view adds it again.
        requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), backCallback);
        viewModel.scrollPositionData.observe(this.getViewLifecycleOwner(), s -> {
            // Back is intercepted only while scrollPositionData holds 1. Any other value hands
            // back presses to the next handler.
            backCallback.setEnabled(s == 1);
        });
        viewModel.titleData.observe(this.getViewLifecycleOwner(), title -> {
            // With a non-empty folder title the hint names it. A null or empty title gives the
            // plain hint.
            queryInput.setHint(title != null && !title.isEmpty() ? this.getString(R.string.lb, title) : this.getString(R.string.lo));
        });

        // With no cache, the root folder is loaded with an empty argument. Otherwise the saved
        // folder is reopened. If a query was saved, it is put back in the box and applied as a
        // filter inside that folder. The setText call doesn't filter because restored is still
        // false.
        Bundle cached = BundleCache.getInstance().getBundle("BOOKMARK_CACHE");
        if (cached == null) {
            viewModel.loadByQuery("");
        } else {
            View scrollContainer = view.findViewById(R.id.ar);
            scrollContainer.setScrollY(cached.getInt("scrollY", 0));
            String folder = cached.getString("folder", "");
            String query = cached.getString("query", "");
            queryInput.setText(query);
            if (query.isEmpty()) {
                viewModel.loadByQuery(folder);
            } else {
                viewModel.applyFilter(query, folder);
            }
        }
    }

    /**
     * Reads the live text of the search box, not the view model.
     */
    public final boolean hasQuery() {
        return queryInput.getText().length() > 0;
    }

    public void deleteSelected() {
        ItemListViewModel model = viewModel;
        // Each list.remove(index) shifts later items down by one. The order in which
        // selectedArray(true) returns the indices therefore decides which bookmarks are removed.
        int[] indices = selection.selectedArray(true);
        List<HistoryItem> list = model.filteredItemsData.getValue();
        if (list != null) {
            int removed = 0;
            for (int index : indices) {
                // Positions index filteredItemsData directly because the adapter holds the same
                // items in the same order.
                model.repository.deleteBookmark(list.remove(index).id);
                removed++;
            }
            // Flag 8 and the LiveData update happen only when at least one bookmark was removed.
            // Setting the same list back notifies its observers.
            if (removed > 0) {
                DefaultFlags.getInstance().setFlag(8, true);
                model.filteredItems.setValue(list);
            }
        }
        // Selection mode ends even when the list was null and nothing was removed.
        selection.setActive(false);

    }

    public void confirmDelete() {
        // With nothing selected no dialog opens.
        if (selection.size() == 0) {
            return;
        }
        DialogBuilder builder = DialogBuilder.with(requireContext());
        builder.setTitle(pridelin.blink.R.string.s);
        builder.setMessage(pridelin.blink.R.string.ee);
        // The OK button hands this fragment to ViewActionListener. Cancel gets no listener and
        // only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, new ViewActionListener(this));
        builder.setNegativeButtonListener(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Reloads the current folder and keeps the search text as a filter if there is one. It then
     * clears the result listener for name on the fragment's parent manager, so that listener
     * handles one result only.
     */
    public void refreshWithResult(Fragment fragment, String name) {

        boolean hasQuery = this.hasQuery();
        if (hasQuery) {
            // viewModel.query holds the current folder path, the same value onPause saves under
            // "folder".
            viewModel.applyFilter(queryInput.getText().toString(), viewModel.query);
        } else {
            viewModel.loadByQuery(viewModel.query);
        }

        fragment.getParentFragmentManager().clearFragmentResultListener(name);
    }

    public void openFolder() {
        if (selection.size() == 0) {
            return;
        }

        // The picker replaces the parent fragment when there is one, so the listener is set on
        // that fragment's manager, which is the one delivering "folderResult". The listener ends
        // with this fragment's view.
        Fragment target = this.getParentFragment();
        if (target == null) {
            target = this;
        }
        target.getParentFragmentManager().setFragmentResultListener("folderResult", this.getViewLifecycleOwner(), new FolderResultListener(this, target));
        Bundle bundle = new Bundle();
        // The picker gets the current folder so it can start there.
        bundle.putString("folder", viewModel.query);
        AppUtils.replaceFragment(target, R.id.fragment_container, FolderPickerFragment.class, bundle, FolderPickerFragment.class.getSimpleName());
    }

    /**
     * pageLimit stores the sort order, and value 2 is the order that turns dragging off. The list
     * is reloaded only when the comparator's mode really changes. Picking order 1 while
     * sorter.sortMode is already 1 saves the setting and raises flag 8 but doesn't reload.
     */
    public void setSortOrder(int order) {
        ItemListViewModel model = viewModel;
        model.pageLimit = order;
        model.settings.setBookmarkSortOrder(order);
        BookmarkComparator sorter = model.sorter;
        boolean changed;
        if (sorter.sortMode == order) {
            changed = false;
        } else {
            sorter.sortMode = order;
            changed = true;
        }
        if (changed) {
            model.loadByQuery(model.query);
        }
        DefaultFlags.getInstance().setFlag(8, true);
    }

    public void toggleSelectionMode() {
        selection.setActive(!selection.active);
    }

    public void toggleSelectAll() {
        // Only rows from localCount up to the item count can be selected. With localCount 2 and 10
        // items, size is 8. If all 8 are selected, removeRange(2, 10) clears them; otherwise
        // addRange(2, 10) fills the rest, so a partial selection becomes a full one.
        int offset = viewModel.localCount;
        int count = viewModel.getItemCount();
        int size = count - offset;
        if (selection.size() == size) {
            selection.removeRange(offset, count);
        } else {
            selection.addRange(offset, count);
        }
        // Rebinds just the selectable rows, starting at offset.
        adapter.notifyItemRangeChanged(offset, size);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to AppUtils together with this fragment's context.
        AppUtils.handlePermissionResult(requireContext(), requestCode, grantResults);
    }

    public class BackPressedCallback extends OnBackPressedCallback {

        public BackPressedCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {

            if (selection.active) {
                selection.setActive(false);
            } else if (queryInput.getText().length() > 0) {
                queryInput.setText("");
                queryInput.clearFocus();
            } else if (!viewModel.query.isEmpty()) {
                viewModel.loadByQuery("");
            } else {
                // The callback is disabled before the activity re-dispatches back. While still
                // enabled, the dispatcher would hand the press straight back to this method. It
                // stays off until scrollPositionData emits 1 again.
                this.setEnabled(false);
                requireActivity().onBackPressed();
            }
        }
    }

    public void onBookmarkClick(RecyclerView.ViewHolder holder) {

        int position = holder.getAdapterPosition();
        HistoryItem item = viewModel.getItem(position);
        if (item == null) {
            return;
        }

        // In selection mode, non-folder rows toggle. A folder row is ignored once something is
        // selected. With an empty selection the condition fails for a folder, so the code falls
        // through and the folder opens.
        if (selection.active && (selection.size() != 0 || !item.isFolder())) {
            if (!item.isFolder()) {
                selection.toggle(position);
                adapter.notifyItemChanged(position);
            }
        } else if (item.getUrl().startsWith("folder://")) {
            String url = item.getUrl();
            viewModel.loadByQuery(BrowserUtils.urlDecode(url.substring(9)));

        } else {
            viewModel.setTagState(item.getUrl(), 0);
        }
    }

    public class DragSortCallback extends ItemTouchHelper.SimpleCallback {
        /**
         * dragStartPosition is the position where the current gesture began, and
         * dragTargetPosition is the last position onMoved reported. isDragging is true between a
         * drag start and its release.
         */
        public int dragStartPosition, dragTargetPosition;
        public boolean isDragging = false;

        public DragSortCallback() {
            // Drag directions 3 are ItemTouchHelper.UP | DOWN. Swipe directions 0 turn swiping
            // off, which is why onSwiped is empty.
            super(3, 0);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Fixed rows get no movement flags, so they can't be picked up.
            if (viewHolder.getAdapterPosition() < viewModel.localCount) {
                return 0;
            }
            return super.getMovementFlags(recyclerView, viewHolder);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Rejects the move when order 2 is active or the target is a fixed row. Returning true
            // makes ItemTouchHelper call onMoved, where the lists are changed.
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (viewModel.pageLimit == 2 || to < viewModel.localCount) {
                return false;
            }
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            // Applies each step of a drag to both the view model's list and the adapter's list, so
            // they stay in the same order as the screen. The adapter swap is bounds-checked.
            // Dragging from 5 to 4 and then to 3 runs twice, leaving dragTargetPosition at 3.
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            List<HistoryItem> list = viewModel.filteredItemsData.getValue();
            if (list != null) {
                list.add(toPos, list.remove(fromPos));
                DefaultFlags.getInstance().setFlag(8, true);
            }
            List<HistoryItem> items = adapter.items;
            if (fromPos >= 0 && fromPos < items.size() && toPos >= 0 && toPos < items.size()) {
                items.add(toPos, items.remove(fromPos));
            }
            dragTargetPosition = toPos;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            View itemView = viewHolder.itemView;
            // Removes the highlight colour that onSelectedChanged set when the drag began.
            ViewCompat.setBackground(itemView, null);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            // actionState 2 is ItemTouchHelper.ACTION_STATE_DRAG and 0 is ACTION_STATE_IDLE. A
            // swipe start, state 1, clears isDragging.
            if (actionState != 0 && viewHolder != null) {
                // dragStartPosition and dragTargetPosition are reset here, so a gesture with no
                // step in onMoved leaves them equal and nothing is stored.
                isDragging = actionState == 2;
                dragStartPosition = dragTargetPosition = viewHolder.getAdapterPosition();
                if (isDragging) {
                    // Under order 2 the drag is refused, so a snackbar explains why. Because the
                    // check is dragHintCount <= 3, it appears for counts 0 to 3, at most four
                    // times per fragment instance.
                    if (viewModel.pageLimit == 2 && dragHintCount <= 3) {
                        ++dragHintCount;
                        (new Snackbar(requireActivity(), R.string.ce, R.string.mx, new ActionListener(BookmarksFragment.this))).show();
                    }
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(BookmarksFragment.this.requireContext(), R.color.q));
                }

            }

            // Only the first and last positions of a gesture are stored, once, when actionState
            // returns to 0. The steps in between only move rows in onMoved.
            if (isDragging && actionState == 0) {
                isDragging = false;
                if (dragStartPosition != dragTargetPosition) {
                    int from = dragStartPosition;
                    int to = dragTargetPosition;

                    // Shift the selected positions so they follow the moved item.
                    if (!selection.positions.isEmpty()) {
                        int[] positions = selection.selectedArray(false);
                        // Moving up from 5 to 2 with {2, 5, 7} selected gives {3, 2, 7}: the
                        // dragged row takes position 2 and rows 2 to 4 move down one. Moving down
                        // from 2 to 5 with {2, 3} selected gives {5, 2}.
                        if (from > to) {
                            for (int i = 0; i < positions.length; i++) {
                                if (positions[i] >= to && positions[i] <= from) {
                                    positions[i] = positions[i] == from ? to : positions[i] + 1;
                                }
                            }
                        } else if (to > from) {
                            for (int i = 0; i < positions.length; i++) {
                                if (positions[i] >= from && positions[i] <= to) {
                                    positions[i] = positions[i] == from ? to : positions[i] - 1;
                                }
                            }
                        }
                        // The set is rebuilt from the shifted array, so no old position is left
                        // over.
                        selection.positions.clear();
                        for (int position : positions) {
                            selection.positions.add(position);
                        }
                    }

                    ItemListViewModel model = viewModel;
                    int localCount = model.localCount;
                    // Storage indices count from the first movable row. With localCount 2, a drag
                    // from 4 to 7 becomes 2 to 5.
                    int fromIndex = dragStartPosition - localCount;
                    int toIndex = dragTargetPosition - localCount;
                    if (fromIndex != toIndex) {
                        int order = model.pageLimit;
                        if (order != 2) {
                            // A non-zero order lists items in reverse, so mirror the indices.
                            int fromOrder = order != 0 ? model.getItemCount() - model.localCount - 1 - fromIndex : fromIndex;
                            int toOrder = model.pageLimit != 0 ? model.getItemCount() - model.localCount - 1 - toIndex : toIndex;
                            // The store update runs off the main thread, through NotifyRunnable
                            // with the view model and both indices.
                            BrowserUtils.runInBackground(new NotifyRunnable(model, fromOrder, toOrder));
                        }
                    }
                }
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // restored stays false until the first list arrives, so setText from the cache in
            // onViewCreated doesn't filter here. onViewCreated starts that load itself.
            if (restored) {
                // Typing hides the hint and ends selection mode. Descriptions are shown only when
                // searching from the root folder. An emptied box turns them off, and the
                // hasFiltered observer shows the hint again.
                if (editable.length() > 0) {
                    hintView.setVisibility(View.GONE);
                    if (selection.active) {
                        selection.setActive(false);
                    }
                    adapter.showDescriptions = viewModel.query.isEmpty();
                } else {
                    adapter.showDescriptions = false;
                }
                // The filter always runs inside the current folder.
                viewModel.applyFilter(editable.toString(), viewModel.query);

            }
        }
    }

    public void onExportOption(int option) {

        // Option 0 opens the sort menu, option 1 imports an HTML file and option 2 exports to one.
        // Any other value does nothing.
        if (option == 0) {
            showSortMenu();
        } else if (option == 1) {
            try {
                // If no app can open documents, the failure is only logged and nothing is
                // imported.
                this.openDocumentLauncher.launch(new String[]{"text/html"}, null);
            } catch (ActivityNotFoundException e) {
                Timber.e(e);
            }
        } else if (option == 2) {
            Resources res = requireContext().getResources();
            // The file name ends in an eight-digit yyyyMMdd stamp formatted in the default locale.
            String timestamp = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            String fileName = res.getString(pridelin.blink.R.string.br) + "_" + getString(R.string.g) + "_" + timestamp;

            boolean success = false;
            try {
                this.createDocumentLauncher.launch(fileName, null);
                success = true;
            } catch (ActivityNotFoundException e) {
                Timber.e(e);
            }

            // The Downloads fallback runs only when no app takes the create-document request. On
            // API 28 and lower it also needs hasStoragePermission(this, 1) to return true.
            if (!success && (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || AppUtils.hasStoragePermission(this, 1))) {
                // If no Downloads URI can be made, nothing is written and no message appears.
                // Passing the real path lets the success dialog name the file.
                Uri uri = BrowserUtils.createDownloadUri(requireContext(), Environment.DIRECTORY_DOWNLOADS, fileName + ".html", "text/html");
                if (uri != null) {
                    OutputStream stream = BrowserUtils.openUriOutputStream(requireContext(), uri);
                    String path = BrowserUtils.buildStoragePath(Environment.DIRECTORY_DOWNLOADS, BrowserUtils.getDisplayName(requireContext(), uri));
                    writeToStream(stream, path);
                }
            }
        }
    }

    public void showMoreMenu() {
        DialogBuilder builder = DialogBuilder.with(requireContext());
        // The position handed to the click listener follows the order of these three labels.
        String[] options = {getString(R.string.mx), getString(R.string.hh), getString(R.string.fw)};
        builder.setItems(options, new PositionClickListener(BookmarksFragment.this));
        // The menu is placed against sortButton, shifted left by the button's width.
        builder.showAtOffset(sortButton, -sortButton.getWidth(), 0);
    }

    public void onBookmarkAction(HistoryItem item, int position, int action) {
        String title = item.getTitle();
        // Action 0 asks before deleting and then runs ReloadTask. Action 2 asks before running
        // RemoveItemTask for this position. Action 1 saves a favourite. Any other action does
        // nothing.
        if (action == 0) {
            BrowserUtils.showDeleteConfirm(requireContext(), title, new ReloadTask(this));
        } else if (action == 2) {
            BrowserUtils.showConfirmDialog(requireContext(), title, new RemoveItemTask(BookmarksFragment.this, position));
        } else if (action == 1) {
            ItemListViewModel model = viewModel;
            // Flag 1 is set before the save, even when nothing is saved. The confirmation message
            // appears only when saveFavorite returns a positive count.
            DefaultFlags.getInstance().setFlag(1, true);
            if (model.repository.saveFavorite(item) > 0) {
                Context context = requireContext();
                AppUtils.showDialogOnUiThread(context, context.getString(R.string.b3), null, null);
            }
        }
    }

    public void onBookmarkMenu(HistoryItem item, int position, int action) {
        switch (action) {
            case 0:
            case 1:
                // Menu action 0 sets tag state 2 and action 1 sets tag state 1.
                viewModel.setTagState(item.getUrl(), action != 1 ? 2 : 1);
                break;
            case 2:
                int id = item.id;
                Fragment fragment = this.getParentFragment();
                if (fragment == null) {
                    fragment = this;
                }
                // Like openFolder, the listener goes on the manager of the fragment being
                // replaced, here for the "bookmarkUIResult" key. The edit screen gets only the
                // bookmark id.
                fragment.getParentFragmentManager().setFragmentResultListener("bookmarkUIResult", this.getViewLifecycleOwner(), new FragmentResultForwarder(this, fragment));

                Bundle bundle = new Bundle();
                bundle.putInt("id", id);

                AppUtils.replaceFragment(fragment, R.id.fragment_container, SearchFragment.class, bundle, SearchFragment.class.getSimpleName());
                break;
            case 3:
                BrowserUtils.shareText(requireContext(), item.getUrl());
                break;
            case 5:
                Context context = requireContext();
                String link = item.getUrl();
                String message = context.getString(R.string.pq);
                AppUtils.copyToClipboard(context, link, message);
                break;
            case 6:
                BrowserUtils.subscribeSite(requireContext(), item.getUrl());
                break;
            case 4:
                // The undo copy is built before the row is removed. It takes URL, title, folder,
                // order and both timestamps, but not the id.
                HistoryItem copy = new HistoryItem(item.getUrl(), item.getTitle(), item.folder, item.order, item.updatedAt, item.createdAt);
                // The repository delete, flag 8, adapter update and undo snackbar all run only
                // when the view model really removed an item at this position. The snackbar keeps
                // the search text so undo can restore the same view.
                if (viewModel.removeItem(position) != null) {
                    viewModel.repository.deleteBookmark(item.id);
                    DefaultFlags.getInstance().setFlag(8, true);
                    adapter.removeItem(position);
                    String query = queryInput.getText().toString();
                    Snackbar snackbar = new Snackbar(requireActivity(), this.getString(R.string.hv, item.getTitle()), this.getString(R.string.qc), new InsertItemAction(this, copy, query, position, item));
                    snackbar.show();
                }
        }
    }

    public final void writeToStream(OutputStream stream, String path) {
        // Writes every bookmark from the store to stream. The Callable runs on the io scheduler,
        // and its integer result is handled on the main thread.
        Callable callable = new Callable() {
            @Override
            public final Object call() {
                return AppUtils.writeBookmarks(stream, PageHtml.getBookmarkStore().getAll());
            }
        };

        Maybe single = Maybe.fromCallable(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Lifecycle lifecycle = getLifecycle();

        ((MaybeSubscribeProxy) single.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))).subscribe(new Consumer() {
            @Override
            public final void accept(Object result) {
                Integer code = (Integer) result;
                // Result 0 shows one message. A positive result shows a generic success message
                // when no path is known, and a dialog naming the path otherwise. Negative results
                // show nothing. Errors go to ErrorLogger.
                if (code == 0) {
                    Context context = requireContext();
                    AppUtils.showDialogOnUiThread(context, context.getString(R.string.jf), null, null);
                } else if (code > 0) {
                    Context context = requireContext();
                    if (path == null) {
                        AppUtils.showDialogOnUiThread(context, context.getString(R.string.c_), null, null);
                    } else {
                        String title = getString(R.string.fw);
                        String message = getString(R.string.fx, path);
                        AppUtils.showPlainConfirmDialog(context, title, message, null);
                    }
                }
            }
        }, ErrorLogger.INSTANCE);
    }

    /**
     * registerForActivityResult must be called before the fragment is created, and a field
     * initializer meets that. The picked file is parsed by ImportTask on the io scheduler, and
     * CountConsumer gets the result on the main thread. A cancelled picker gives a null URI and
     * nothing runs.
     */
    public final ActivityResultLauncher<String[]> openDocumentLauncher = registerForActivityResult(new OpenDocumentContract(), uri -> {
        if (uri != null) {

            ItemListViewModel model = viewModel;
            InputStream stream = BrowserUtils.openUriStream(requireContext(), (Uri) uri);
            ImportTask task = new ImportTask(model, stream);

            Maybe.fromCallable(task)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CountConsumer(model), ErrorLogger.INSTANCE);
        }
    });

    public final ActivityResultLauncher<String> createDocumentLauncher = registerForActivityResult(new CreateDocumentContract("text/html"), (uri) -> {

        // A document the user created has no path to show, so writeToStream gets null and shows
        // the generic success message.
        if (uri != null) {
            OutputStream stream = BrowserUtils.openUriOutputStream(requireContext(), (Uri) uri);
            writeToStream(stream, (String) null);
        }

    });

    public final void showSortMenu() {
        // Returns quietly when the fragment is detached.
        if (getContext() == null) {
            return;
        }

        DialogBuilder builder = DialogBuilder.with(getContext());

        String[] menu = {
                getString(R.string.mw),
                getString(R.string.mv),
                getString(R.string.mu)
        };

        // The current pageLimit is pre-checked, and the chosen position is used directly as the
        // new order. Label order must match order values: picking the third label calls
        // setSortOrder(2), which turns dragging off.
        builder.setSingleChoiceList(menu, viewModel.pageLimit, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                setSortOrder(position);
            }
        });
        builder.showAtOffset(sortButton, -sortButton.getWidth(), 0);
    }

    /**
     * Kept per fragment instance, so the drag hint count starts again at 0 for each new fragment.
     */
    public int dragHintCount = 0;

    @Override
    public void onDestroy() {
        openDocumentLauncher.unregister();
        createDocumentLauncher.unregister();
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // With no first visible child, the cache entry is removed. Otherwise the scroll of the
        // recycler's parent, the first visible row and its top offset, the folder and the search
        // text are cached, with an expiry stamp 180 seconds ahead in epoch seconds.
        if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
            View view = layoutManager.getChildAt(0);
            if (view == null) {
                BundleCache.getInstance().bundles.remove("BOOKMARK_CACHE");
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("expired_time", System.currentTimeMillis() / 1000L + 180);
                bundle.putInt("scrollY", ((ViewGroup) this.recyclerView.getParent()).getScrollY());
                // position and offset of the first visible row are read back by the
                // displayItemsData observer in onViewCreated.
                bundle.putInt("position", layoutManager.getPosition(view));
                bundle.putInt("offset", view.getTop());
                bundle.putString("folder", this.viewModel.query);
                bundle.putString("query", this.queryInput.getText().toString());
                if (bundle.isEmpty()) {
                    BundleCache.getInstance().bundles.remove("BOOKMARK_CACHE");
                } else {
                    BundleCache.getInstance().bundles.put("BOOKMARK_CACHE", bundle);
                }
            }
        }
        // The keyboard is hidden on every pause, whether or not anything was cached.
        AppUtils.hideKeyboardFrom(queryInput);
        super.onPause();
    }

    public class SelectionListener implements SelectionSet.Listener {
        @Override
        public void onActiveChanged(boolean active) {

            // Selection mode changes every row's look, so the whole adapter is rebound.
            adapter.selectionMode = active;
            adapter.notifyDataSetChanged();

            // In selection mode the sort button is swapped for move, delete and select-all, and
            // the select button's label changes. On entry the counts are refreshed at once so the
            // buttons start in the right state.
            sortButton.setVisibility(active ? View.GONE : View.VISIBLE);
            moveButton.setVisibility(active ? View.VISIBLE : View.GONE);
            deleteButton.setVisibility(active ? View.VISIBLE : View.GONE);
            selectAllButton.setVisibility(active ? View.VISIBLE : View.GONE);
            selectButton.setText(getString(active ? R.string.er : R.string.x));

            if (active) {
                onSelectionCountChanged(selection.size());
            }
        }

        @Override
        public void onSelectionCountChanged(int count) {
            int localCount = viewModel.localCount;
            int remoteCount = viewModel.getItemCount() - localCount;
            // Select-all shows as activated when every movable row is selected. With localCount 2
            // and 10 items, that means 8 selected. Move and delete are enabled only when count is
            // above zero, and the delete label shows the count.
            selectAllButton.setActivated(remoteCount == selection.size());
            deleteButton.setEnabled(count > 0);
            deleteButton.setActivated(count > 0);
            moveButton.setEnabled(count > 0);
            deleteButton.setText(count == 0 ? getString(R.string.s) : getString(R.string.ds, count));
        }
    }

    public boolean isPositionSelected(int position) {
        // Unlike isSelected in the SelectionHandler, this doesn't exclude fixed rows.
        return selection.positions.contains(position);
    }

    // The adapter's listeners reach the fragment through these callback classes.
    public abstract static class ItemClickHandler implements BookmarkAdapter.ClickCallback {
        /**
         * The fragment passed in by the anonymous subclasses in onViewCreated, which supply the
         * callback methods.
         */
        public final BookmarksFragment fragment;

        public ItemClickHandler(BookmarksFragment fragment) {
            this.fragment = fragment;
        }
    }

    public abstract static class ItemLongClickHandler implements BookmarkAdapter.LongClickCallback {
        public final BookmarksFragment fragment;

        public ItemLongClickHandler(BookmarksFragment fragment) {
            this.fragment = fragment;
        }
    }

    public abstract static class SelectionHandler implements BookmarkAdapter.SelectionCallback {
        public final BookmarksFragment fragment;

        public SelectionHandler(BookmarksFragment fragment) {
            this.fragment = fragment;
        }
    }

    public abstract static class TouchHandler implements BookmarkAdapter.TouchCallback {
        public final BookmarksFragment fragment;

        public TouchHandler(BookmarksFragment fragment) {
            this.fragment = fragment;
        }
    }
}
