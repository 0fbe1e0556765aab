package app.ui2;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.j.d0;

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
import lib.core.ui.snackbar.UndoBar;
import app.ui.util.UiUtils;

/**
 * Grid of favorites with drag reordering, removal with undo, and a column count fitted to the
 * screen width.
 */
public class ListFragment extends DetachableFragment {

    public AvatarAdapter adapter;
    public GridLayoutManager layoutManager;
    public ListViewModel viewModel;
    public RecyclerView recyclerView;

    public HistoryRepository repository;
    public List<HistoryItem> items;

    @Override
    public void p0(Bundle savedInstanceState) {
        super.p0(savedInstanceState);

        repository = PageHtml.getBookmarkStore();
        items = new ArrayList<>();

        c.i.b.x ac = D;
        if (ac != null) {
            d0 vm = new d0(ac);
            viewModel = vm.a(ListViewModel.class);
        }
    }

    @Override
    public View s0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.x, container, false);
    }

    @Override
    public void J0(View v, Bundle savedInstanceState) {

        v.findViewById(R.id.eu).setOnClickListener(v2 -> onAddClick());

        recyclerView = v.findViewById(R.id.d_);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new AvatarAdapter(items, LocaleIconUtils.getIconPath(O0()), PageHtml.getSettings().getFavoritesDesign(), O0().getResources());
        adapter.onItemClickListener = (view, position) -> onItemClick(position);
        adapter.listener = new AvatarAdapter.Listener() {
        };
        layoutManager = new GridLayoutManager(O0(), 4);
        // Must run after the adapter is created, since it reads adapter.iconWidth.
        updateSpanCount();

        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.j_2 animator = new c.m.c.m_2();
        animator.f = 100L;
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(adapter);

        // Drag up, down, start and end; no swipe directions
        new c.m.c.p_2(new SwipeCallback(51, 0)
        ).i(recyclerView);

        // Only entries already in the list are replaced, matched by id. Updates for unknown ids
        // are ignored.
        viewModel.itemUpdates.f(b0(), value -> {
            HistoryItem item = (HistoryItem) value;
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
                    adapter.j(index);
                }
            }
        });

        // Loads all items on the background scheduler. ListLoadConsumer fills the list.
        new f.a.a.f.d.d.a<>(new ListLoadCallable(this))
                .h(f.a.a.j.a.b)
                .e(f.a.a.a.c.b_2.a())
                .i(c.m.a.a(new d.v.a.b_2(b(), d.v.a.a.a_4)))
                .d(new ListLoadConsumer(this), ErrorConsumer.INSTANCE);
    }

    public final void updateSpanCount() {
        if (recyclerView == null || layoutManager == null) {
            return;
        }
        Context ctx = O0();
        int width = ctx.getResources().getDisplayMetrics().widthPixels;
        // Each cell is the icon width plus 18 dp.
        int itemWidth = UiUtils.dpToPx(O0(), 18) + adapter.iconWidth;
        // Caps columns at what fits in 540 dp. For example, at 3× density with a 144 px icon,
        // itemWidth = 198 and max = 1620/198 = 8.
        int max = UiUtils.dpToPx(O0(), 540) / itemWidth;
        // With the layout option off, one extra cell width is kept free. For example, at width
        // 1080 px, 5 × 198 = 990 fits, so 4 columns.
        int offset = PageHtml.getSettings().getLayoutOptions().isEnabled() ? 0 : 1;
        // Used only if the loop never breaks, which happens when offset is 1 and the screen is
        // narrower than one cell.
        int numColumns = max / 2;
        // Fit as many columns as the screen width allows
        for (int i = max; i >= 0; i--) {
            if (width >= (i + offset) * itemWidth) {
                numColumns = i;
                break;
            }
        }
        q.a.a.d.a("calc count: %d, pass count: %d", numColumns, viewModel.passCount);
        // passCount sets a minimum column count that overrides the fit.
        numColumns = Math.max(numColumns, viewModel.passCount);
        // Centers the grid. In the example, (1080 − 792)/2 = 144 px each side. A forced count
        // wider than the screen goes negative and gets no padding.
        int padding = (width - itemWidth * numColumns) / 2;
        if (padding > 0) {
            recyclerView.setPadding(padding, 0, padding, 0);
        } else {
            recyclerView.setPadding(0, 0, 0, 0);
        }
        layoutManager.S1(numColumns);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Object[] args = new Object[2];
        args[0] = O0().getResources().getConfiguration().orientation;
        args[1] = newConfig.orientation;
        q.a.a.d.a("old: %d, new: %d", args);
        L = true;
        // Recalculate the grid span count
        if (viewModel != null && recyclerView != null && layoutManager != null) {
            // Clears the minimum so the new orientation is measured from scratch.
            viewModel.passCount = 0;
            updateSpanCount();
        }
    }

    public void onRemoveRequested(int position) {
        removeItem(position);
    }

    public void onItemClick(int i) {
        ListViewModel vm = viewModel;
        HistoryItem item = items.get(i);
        if (item != null) {
            vm.itemSelected.k(item);
        }
        // Action 1 is posted even when the clicked item is null.
        vm.actionRequest.k(1);
    }

    public final void removeItem(int index) {
        // Out-of-range positions are ignored.
        if (items == null || index < 0 || index >= items.size()) {
            return;
        }
        HistoryItem old = items.remove(index);
        // Keep a copy for undo
        HistoryItem copy = new HistoryItem(old.getUrl(), old.getTitle(),
                old.folder,  old.order, old.updatedAt, old.createdAt);
        copy.createdAt = old.createdAt;
        copy.updatedAt = old.updatedAt;
        // The adapter is notified first so the cell disappears before the database delete.
        adapter.a_4.f(index, 1);
        repository.delete(old.id);
        DefaultFlags.getInstance().setFlag(1, true);

        // Offer to undo the removal
        Context c = N0();
        new UndoBar(c,
                a0(R.string.hv, old.getTitle()),
                Z(R.string.qc),
                () -> {
                    long id = repository.insert(copy);
                    if (id > 0 && !I) {
                        copy.id = (int) id;
                        items.add(index, copy);
                        adapter.a_4.e(index, 1);
                    }
                }
        ).show();
    }

    public void onAddClick() {
        viewModel.addRequested.k(true);
    }

    public class SwipeCallback extends c.m.c.p_2.g_2 {
        public int fromPosition;
        public int toPosition;
        public boolean dragging;

        public SwipeCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        // Item moved over another one
        @Override
        public boolean i(RecyclerView recyclerView, RecyclerView.b0 viewHolder, RecyclerView.b0 target) {
            // Only the adapter is notified here. The backing list is reordered in j.
            adapter.a_4.c(viewHolder.f(), target.f());
            return true;
        }

        // Item swiped away
        @Override
        public void l(RecyclerView.b0 viewHolder, int direction) {
            removeItem(viewHolder.f());
        }

        @Override
        public void j(RecyclerView recyclerView, RecyclerView.b0 viewHolder, int fromPos, RecyclerView.b0 target, int toPos, int x, int y) {
            super.j(recyclerView, viewHolder, fromPos, target, toPos, x, y);

            List<HistoryItem> items = ListFragment.this.items;
            // Moves the list entry one step per move event, keeping it aligned with adapter
            // positions.
            items.add(toPos, items.remove(fromPos));
            toPosition = toPos;
        }

        // Selection state changed: 0 is idle, 2 is drag
        @Override
        public void k(RecyclerView.b0 viewHolder, int actionState) {
            if (actionState != 0) {
                if (viewHolder != null) {
                    dragging = actionState == 2;
                    // Records the start position when a gesture begins. The database is updated
                    // once on release, not on each step.
                    toPosition = fromPosition = viewHolder.f();
                }
            }
            if (dragging && actionState == 0) {
                dragging = false;
                // A drag dropped back where it started writes nothing.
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

}
