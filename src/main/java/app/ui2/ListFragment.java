/*
 * Shows the favorites as a grid of icon cells that the user can open, reorder, remove or add.
 * onCreate takes the repository and the ListViewModel of the parent fragment. onViewCreated builds
 * the adapter on the items list, sizes the grid, attaches drag and swipe handling, and loads all
 * favorites on an io thread. The adapter is built on items, so each change to that list is paired
 * with an adapter notify call. The view model carries edited items in, and carries taps, add
 * requests and the pass count between this fragment and its parent.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import app.config.HistoryItem;
import app.history.HistoryRepository;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;
import pridelin.blink.R;
import app.nav.fragment.DetachableFragment;
import app.ui.snackbar.Snackbar;
import app.folder.model.ErrorConsumer;
import app.ui.util.UiUtils;

public class ListFragment extends DetachableFragment {

    public AvatarAdapter adapter;
    public GridLayoutManager layoutManager;
    public ListViewModel viewModel;
    public RecyclerView recyclerView;

    public HistoryRepository repository;
    /**
     * Filled and edited in place and only assigned in onCreate, since the adapter was built on
     * this list.
     */
    public List<HistoryItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        repository = PageHtml.getBookmarkStore();
        items = new ArrayList<>();

        // Scoping the view model to the parent fragment shares itemUpdates, itemSelected and
        // actionRequest with it; with no parent, viewModel stays null.
        Fragment ac = getParentFragment();
        if (ac != null) {
            ViewModelProvider vm = new ViewModelProvider(ac);
            viewModel = vm.get(ListViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.x, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        v.findViewById(R.id.eu).setOnClickListener(v2 -> onAddClick());

        recyclerView = v.findViewById(R.id.d_);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new AvatarAdapter(items, LocaleIconUtils.getIconPath(requireContext()), PageHtml.getSettings().getFavoritesDesign(), requireContext().getResources());
        adapter.itemClickListener = (view, position) -> onItemClick(position);
        adapter.listener = new ItemClickHandler(this) {
        };
        // The 4 columns are replaced at once by updateSpanCount, which fits the count to the
        // screen.
        layoutManager = new GridLayoutManager(requireContext(), 4);
        updateSpanCount();

        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setChangeDuration(100L);
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(adapter);

        // Drag up, down, start and end; a swipe to the start or end removes the favorite (onSwiped)
        new ItemTouchHelper(new SwipeCallback(51, 48)
        ).attachToRecyclerView(recyclerView);

        // Applies an edited favorite: the cell with the matching id is replaced and redrawn. A
        // null value or an unknown id changes nothing, and with duplicate ids only the last match
        // is updated.
        viewModel.itemUpdates.observe(getViewLifecycleOwner(), value -> {
            HistoryItem item = value;
            if (item != null) {
                int count = items.size();
                int index = -1;
                for (int i = count - 1; i >= 0; i--) {
                    if (items.get(i).id == item.id) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    items.set(index, item);
                    adapter.notifyItemChanged(index);
                }
            }
        });

        ((SingleSubscribeProxy) Single.fromCallable(new ListLoadCallable(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))))
                .subscribe(new ListLoadConsumer(this), ErrorConsumer.INSTANCE);
    }

    /**
     * itemWidth is the icon width plus 18 dp, and max is how many cells fit in 540 dp. The loop
     * takes the largest i from max down for which i plus offset cells fit, so with layout options
     * off one cell's width is held back. Example: width 1080 px, itemWidth 180 px, max 9, offset
     * 1: 6 × 180 fits, giving 5 columns and padding (1080 − 900) / 2 = 90 px per side.
     */
    public final void updateSpanCount() {
        if (recyclerView == null || layoutManager == null) {
            return;
        }
        Context ctx = requireContext();
        int width = ctx.getResources().getDisplayMetrics().widthPixels;
        int itemWidth = UiUtils.dpToPx(requireContext(), 18) + adapter.iconWidth;
        int max = UiUtils.dpToPx(requireContext(), 540) / itemWidth;
        int offset = PageHtml.getSettings().getLayoutOptions().isEnabled() ? 0 : 1;
        // Kept only if no i passes, which with offset 1 means the screen is narrower than one
        // cell.
        int numColumns = max / 2;
        // Fit as many columns as the screen width allows
        for (int i = max; i >= 0; i--) {
            if (width >= (i + offset) * itemWidth) {
                numColumns = i;
                break;
            }
        }
        Timber.d("calc count: %d, pass count: %d", numColumns, viewModel.passCount);
        // passCount is a floor on the column count; if the wider grid no longer fits, padding goes
        // to zero.
        numColumns = Math.max(numColumns, viewModel.passCount);
        int padding = (width - itemWidth * numColumns) / 2;
        if (padding > 0) {
            recyclerView.setPadding(padding, 0, padding, 0);
        } else {
            recyclerView.setPadding(0, 0, 0, 0);
        }
        layoutManager.setSpanCount(numColumns);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Object[] args = new Object[2];
        args[0] = requireContext().getResources().getConfiguration().orientation;
        args[1] = newConfig.orientation;
        Timber.d("old: %d, new: %d", args);
        super.onConfigurationChanged(newConfig);
        // Recalculate the grid span count
        if (viewModel != null && recyclerView != null && layoutManager != null) {
            // Clearing passCount first lets the count shrink for the new orientation instead of
            // holding the old floor.
            viewModel.passCount = 0;
            updateSpanCount();
        }
    }

    public void onRemoveRequested(int position) {
        removeItem(position);
    }

    /**
     * Publishes the tapped favorite to itemSelected unless that slot holds null, then posts 1 to
     * actionRequest in every case.
     */
    public void onItemClick(int i) {
        ListViewModel vm = viewModel;
        HistoryItem item = items.get(i);
        if (item != null) {
            vm.itemSelected.setValue(item);
        }
        vm.actionRequest.setValue(1);
    }

    /**
     * Removes a favorite from the grid and the repository and offers an undo. A null list or an
     * out-of-range index, such as a stale position of -1, does nothing. The undo works on a
     * separate HistoryItem rebuilt from the removed one.
     */
    public final void removeItem(int index) {
        if (items == null || index < 0 || index >= items.size()) {
            return;
        }
        HistoryItem old = items.remove(index);
        // Keep a copy for undo
        HistoryItem copy = new HistoryItem(old.getUrl(), old.getTitle(),
                old.folder,  old.order, old.updatedAt, old.createdAt);
        // Setting the timestamps again gives the copy the original's values, whatever the
        // constructor does with its arguments.
        copy.createdAt = old.createdAt;
        copy.updatedAt = old.updatedAt;
        adapter.notifyItemRangeRemoved(index, 1);
        repository.deleteFavorite(old.id);
        DefaultFlags.getInstance().setFlag(1, true);

        // Offer to undo the removal
        Context c = requireActivity();
        new Snackbar(requireActivity(),
                getString(R.string.hv, old.getTitle()),
                getString(R.string.qc),
                () -> {
                    // Undo saves the copy again. Only when the repository returns a positive id
                    // and the fragment is still attached does the copy take that id and go back at
                    // its old index.
                    long id = repository.saveFavorite(copy);
                    if (id > 0 && !isDetached()) {
                        copy.id = (int) id;
                        items.add(index, copy);
                        adapter.notifyItemRangeInserted(index, 1);
                    }
                }
        ).show();
    }

    public void onAddClick() {
        viewModel.addRequested.setValue(true);
    }

    public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
        /**
         * fromPosition is where the current drag began and toPosition is the latest position;
         * dragging is true only for a drag, not a swipe.
         */
        public int fromPosition;
        public int toPosition;
        public boolean dragging;

        public SwipeCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        // Item moved over another one
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Only the adapter is notified here. The backing list is reordered in onMoved.
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        // Item swiped away
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            removeItem(viewHolder.getAdapterPosition());
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);

            List<HistoryItem> items = ListFragment.this.items;
            // Keeps items in the order the adapter now shows. Only toPosition follows each step,
            // so fromPosition still marks where the drag began.
            items.add(toPos, items.remove(fromPos));
            toPosition = toPos;
        }

        // Selection state changed: 0 is idle, 2 is drag
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // At the start of a drag or swipe both positions are set to the picked cell, so a drag
            // released where it began counts as no move.
            if (actionState != 0) {
                if (viewHolder != null) {
                    dragging = actionState == 2;
                    toPosition = fromPosition = viewHolder.getAdapterPosition();
                }
            }
            // On release after a drag, a single repository move from start to final position runs
            // in the background, rather than one write per step.
            if (dragging && actionState == 0) {
                dragging = false;
                if (fromPosition == toPosition) {
                    return;
                }
                DefaultFlags.getInstance().setFlag(1, true);
                // Sync with db
                BrowserUtils.runInBackground(() ->
                        repository.move(fromPosition, toPosition));
            }
        }
    }

    /** AvatarAdapter's cell listener: a tap on a cell edits that favorite. */
    public static class ItemClickHandler implements AvatarAdapter.ItemClickListener {
        public final ListFragment fragment;

        public ItemClickHandler(ListFragment fragment) {
            this.fragment = fragment;
        }
    }
}
