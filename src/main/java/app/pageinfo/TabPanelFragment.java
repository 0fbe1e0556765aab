/*
 * Shows the browser's tabs as a two-column grid in an overlay, with an add-tab button at the
 * bottom of the list. createContentView builds the views, and onViewCreated then wires an adapter
 * over the tabs list; this depends on recyclerView already existing. Taps, long presses, menu
 * actions, drags and swipes all reach the browser through listener, cast to
 * BrowserFragment.TabActions, and are dropped while it is null. As a TabObserver the fragment
 * turns the manager's add, remove, update and move callbacks into adapter notifications.
 * onDestroyView unregisters it from the manager.
 */
package app.pageinfo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.browser2.BrowserFragment;
import app.dialog.DialogBuilder;
import app.tabs.manager.TabManager;
import app.tabs.model.Tab;
import app.tabs.model.TabObserver;
import app.url.UrlUtils;
import app.util.AppUtils;
import pridelin.blink.R;
import l.c.e.layout.ViewBuilder;
import l.c.e.layout.LayoutBuilder;
import list.widget.BaseRecyclerAdapter;
import timber.log.Timber;

public class TabPanelFragment extends OverlayFragment implements TabObserver {
    public static final int initialTopPadding;
    public TabAdapter adapter;
    /**
     * The running height animation, if any; updateListHeight cancels it before starting another,
     * so two animators never write the same layout params.
     */
    public ValueAnimator heightAnimator;
    /**
     * Link to the browser; every action is skipped while it is null, and onDestroyView clears it.
     */
    public TabPanelFragment.TabActionListener listener;
    /**
     * Drives drag reordering; TabTouchListener calls its startDrag.
     */
    public ItemTouchHelper dragHelper;
    /**
     * Default limit, replaced in onAttach when a "max_height" argument is given.
     */
    public int maxHeight = 500;
    /**
     * Adapter position to scroll to once the list is laid out; it stays -1 until onTabsMoved
     * stores the manager's new current index.
     */
    public int pendingPosition = -1;
    public RecyclerView recyclerView;
    /**
     * Backing list for the adapter, also read by the long-press menu and TabTouchListener.
     */
    public List<Tab> tabs = new ArrayList<>();

    static {
        initialTopPadding = 0;
    }

    public TabPanelFragment() {
    }

    /**
     * Returns one card's height. If the item at position 0 exists and has been measured, its
     * laid-out height is used. Otherwise the preview height, title height and icon size dimensions
     * are summed and truncated to int; for example, 120.5 + 40 + 24 gives 184.
     */
    public final int measureHeaderHeight() {
        View firstItem = this.recyclerView.getLayoutManager().findViewByPosition(0);
        if (firstItem != null && firstItem.getHeight() > 0) {
            return firstItem.getHeight();
        } else {
            float iconSize = this.getResources().getDimension(R.dimen.fav_icon_size);
            float titleHeight = this.getResources().getDimension(R.dimen.tab_list_title_height) + iconSize;
            return (int) (this.getResources().getDimension(R.dimen.tab_list_preview_height) + titleHeight);
        }
    }

    /**
     * Always -1, which ViewGroup.LayoutParams treats as MATCH_PARENT.
     */
    public final int targetListHeight() {
        return -1;
    }

    /**
     * Sets the list's layout height to targetListHeight. It animates over 350 ms when animate is
     * true and the fragment is added, and sets it at once otherwise. It returns early before the
     * list view exists.
     */
    public final void updateListHeight(boolean animate) {
        ViewGroup list = this.recyclerView;
        if (list == null) {
            return;
        }
        final ViewGroup.LayoutParams params = list.getLayoutParams();
        measureHeaderHeight();
        int targetHeight = targetListHeight();
        ValueAnimator runningAnimator = this.heightAnimator;
        // An unfinished animation is cancelled and dropped so that only the new one updates
        // params.
        if (runningAnimator != null && runningAnimator.isRunning()) {
            this.heightAnimator.cancel();
            this.heightAnimator = null;
        }
        if (animate && isAdded()) {
            int currentHeight = params.height;
            (this.heightAnimator = ValueAnimator.ofInt(currentHeight, currentHeight, targetHeight))
                    .setInterpolator(PathInterpolatorCompat.create(0.2F, 0.2F, 0.8F, 0.8F));
            this.heightAnimator.setDuration(350L);
            // Each frame writes the animated value into the shared params object and reapplies it,
            // because changing the height field alone triggers no relayout.
            this.heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    TabPanelFragment fragment = TabPanelFragment.this;
                    params.height = (Integer) animation.getAnimatedValue();
                    fragment.recyclerView.setLayoutParams(params);
                }
            });
            this.heightAnimator.start();
            return;
        }
        // Unanimated path, also taken while the fragment is not added.
        params.height = targetHeight;
        this.recyclerView.setLayoutParams(params);
    }

    /**
     * Asks the browser's tabPanel to add a tab, passing null and true; does nothing without a
     * listener.
     */
    public void onAddTabClicked() {
        TabPanelFragment.TabActionListener listener = this.listener;
        if (listener != null) {
            ((BrowserFragment.TabActions) listener).browser.tabPanel.addTab(null, true);
        }

    }

    // 1-4 close tabs relative to the given position, 5 copies its URL.
    public void onTabAction(String url, int position, long id) {
        // The action is the menu row id; any value other than 1 to 5 falls to default and does
        // nothing.
        int action = (int) id;
        switch (action) {
            case 1:
            case 2:
            case 3:
            case 4:
                TabPanelFragment.TabActionListener listener = this.listener;
                if (listener == null) {
                    return;
                }

                BrowserFragment.TabActions actions = (BrowserFragment.TabActions) listener;
                boolean closed;
                // Closing and reselecting happen only when the current tab is among those about to
                // go: any other tab for action 1, a later one for 2, an earlier one for 3, and
                // always for 4.
                if (action == 4 || action == 1 && position != actions.browser.getCurrentIndex() || action == 2 && actions.browser.getCurrentIndex() > position || action == 3 && actions.browser.getCurrentIndex() < position) {
                    actions.browser.closeTabs();
                    closed = true;
                } else {
                    closed = false;
                }

                if (closed) {
                    BrowserFragment browser = actions.browser;
                    // Action 4 opens a tab with an empty URL at index 0 and hides the panel;
                    // actions 1 to 3 select the kept tab at position instead.
                    if (action == 4) {
                        browser.tabPanel.openTab("", true, 0);
                        actions.browser.tabPanel.hidePanel();
                    } else {
                        TabManager manager = (TabManager) browser.tabManager;
                        manager.selectTab(position);
                    }
                }

                // Removes from the last index down to first, so the lower indices still to be
                // removed do not shift. Action 4 keeps only index 0, and actions 1 and 2 keep
                // everything up to position; with five tabs and position 2, action 2 removes 4
                // then 3.
                if (action == 4 || action == 2 || action == 1) {
                    int first = action == 4 ? 1 : position + 1;
                    for (int index = actions.browser.tabCount() - 1; index >= first; --index) {
                        TabManager manager = (TabManager) actions.browser.tabManager;
                        manager.removeTab(index);
                    }
                }

                // Removes every tab before position, counting down to 0; with position 2 it
                // removes 1 then 0, leaving the chosen tab at index 0. Action 1 runs both loops
                // and keeps only that tab.
                if (action == 3 || action == 1) {
                    for (int index = position - 1; index >= 0; --index) {
                        Object[] args = new Object[1];
                        args[0] = index;
                        Timber.d("delete tab at %d", args);
                        TabManager manager = (TabManager) actions.browser.tabManager;
                        manager.removeTab(index);
                    }
                }
                return;
            // Copies the tab's URL through AppUtils.copyToClipboard with the R.string.pq text.
            case 5:
                Context context = this.requireContext();
                AppUtils.copyToClipboard(context, url, context.getString(R.string.pq));
                return;
            default:
        }
    }

    /**
     * Row tap: selects the tab through tabPanel.switcher, then calls closeTabs on the browser.
     */
    public void onTabSelected(int position) {
        TabPanelFragment.TabActionListener listener = this.listener;
        if (listener != null) {
            BrowserFragment.TabActions actions = (BrowserFragment.TabActions) listener;
            actions.browser.tabPanel.switcher.selectTab(position);
            actions.browser.closeTabs();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments, or without the "max_height" key, the default of 500 stays.
        Bundle arguments = this.getArguments();
        if (arguments != null && !arguments.isEmpty()) {
            this.maxHeight = arguments.getInt("max_height", this.maxHeight);
        }

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = this.requireContext();
        ViewBuilder<RecyclerView> listBuilder = new ViewBuilder<>(new RecyclerView(context, null));
        listBuilder.setWidth(-1);
        listBuilder.setPadding(0, 80, 0, 50, 1);
        // This id is what the add button's alignment rule refers to below.
        listBuilder.state.id = R.id.dh;
        this.recyclerView = (RecyclerView) listBuilder.build();
        this.recyclerView.setClipToPadding(false);
        GridLayoutManager layoutManager = new GridLayoutManager(this.requireContext(), 2);
        this.recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(100L);
        itemAnimator.setRemoveDuration(100L);
        itemAnimator.setMoveDuration(100L);
        this.recyclerView.setItemAnimator(itemAnimator);
        // In ItemTouchHelper's flags, drag directions 3 are UP|DOWN and swipe directions 48 are
        // START|END.
        this.dragHelper = new ItemTouchHelper(new DragCallback(3, 48));
        ItemTouchHelper helper = this.dragHelper;
        RecyclerView list = this.recyclerView;
        helper.attachToRecyclerView(list);
        this.getResources().getDimensionPixelSize(R.dimen.radius_size);
        int margin = this.getResources().getDimensionPixelSize(R.dimen.ac);
        ViewBuilder<RelativeLayout> layoutBuilder = new ViewBuilder<>(new RelativeLayout(this.requireContext()));
        layoutBuilder.setWidth(-1);
        layoutBuilder.setHeight(-2);
        layoutBuilder.setPadding(0, margin, 0, margin, 0);
        OrientationSetter orientationSetter = OrientationSetter.INSTANCE;
        layoutBuilder.state.listener = orientationSetter;
        RelativeLayout layout = (RelativeLayout) layoutBuilder.build();
        layout.addView(this.recyclerView);
        ViewBuilder<ImageView> buttonBuilder = new ViewBuilder<>(new ImageView(this.requireContext()));
        buttonBuilder.setWidth(this.getResources().getDimensionPixelSize(R.dimen.a));
        buttonBuilder.setHeight(this.getResources().getDimensionPixelSize(R.dimen.a));
        buttonBuilder.setPadding(margin, margin, margin, margin, 0);
        buttonBuilder.setMargins(margin, margin, margin, margin, 0);
        buttonBuilder.setBackground(ContextCompat.getDrawable(this.requireContext(), R.drawable.oval_back));
        buttonBuilder.state.id = R.id.a_;
        // Runs when the builder creates the button: it sets the description, the tinted plus icon
        // and a click listener that calls onAddTabClicked.
        buttonBuilder.state.listener = new LayoutBuilder.Listener<ImageView>() {
            @Override
            public final void onBuilt(ImageView addButton) {
                TabPanelFragment fragment = TabPanelFragment.this;
                addButton.setContentDescription(fragment.requireContext().getString(R.string.a8));
                Drawable plusIcon = AppUtils.getIconDrawable(fragment.requireContext(), R.drawable.svg_plus, fragment.getString(R.string.nk));
                int tint = AppUtils.resolveThemeAttr(fragment.requireContext(), R.attr.a0);

                if (plusIcon != null) {
                    // SRC_IN keeps the icon's shape but replaces its colour with the theme tint; a
                    // missing icon is left untinted and set as null.
                    plusIcon.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                }

                addButton.setImageDrawable(plusIcon);
                addButton.setOnClickListener(new AddTabClickListener(fragment));
            }
        };
        final ImageView addButton = (ImageView) buttonBuilder.build();
        layout.addView(addButton);
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
        // Rule 8 is RelativeLayout.ALIGN_BOTTOM against the list and rule 14 is CENTER_HORIZONTAL,
        // so the button sits centred on the list's bottom edge.
        buttonParams.addRule(8, R.id.dh);
        buttonParams.addRule(14);
        addButton.setLayoutParams(buttonParams);
        // Deferred with post so the first card and the button are measured after layout, not while
        // their heights are still 0.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                TabPanelFragment fragment = TabPanelFragment.this;
                int initialPadding = TabPanelFragment.initialTopPadding;
                int topPadding = fragment.measureHeaderHeight();
                TabPanelFragment.this.updateListHeight(false);
                ViewGroup listView = TabPanelFragment.this.recyclerView;
                int buttonHeight = addButton.getHeight();
                int buttonMargin = ((RelativeLayout.LayoutParams) addButton.getLayoutParams()).getMarginEnd();
                // Top padding leaves room for one card, and bottom padding for the button plus its
                // end margin. With clipToPadding off, the last cards can scroll clear of the
                // button.
                listView.setPadding(0, topPadding, 0, buttonMargin + buttonHeight);
                TabPanelFragment owner = TabPanelFragment.this;
                // Scrolls to the index saved by onTabsMoved.
                owner.recyclerView.scrollToPosition(owner.pendingPosition);
            }
        });
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the manager's observers before the view goes, so tab events stop
        // reaching this adapter, and then drops the browser link.
        TabPanelFragment.TabActionListener listener = this.listener;
        if (listener != null) {
            TabManager manager = (TabManager) ((BrowserFragment.TabActions) listener).browser.tabManager;
            manager.listeners.remove(this);
            this.listener = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onTabAdded(Tab tab, int position) {
        TabAdapter adapter = this.adapter;
        // Negative positions are ignored.
        if (adapter != null && position >= 0) {
            adapter.notifyItemInserted(position);
        }

    }

    /**
     * Redraws for a one-item removal, then re-runs the animated height update.
     */
    @Override
    public void onTabRemoved(int position) {
        TabAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        } else {
            adapter.notifyItemRangeRemoved(position, 1);
            this.updateListHeight(true);
        }
    }

    @Override
    public void onTabSelected(int previous, int current) {
    }

    /**
     * Redraws the one changed row, then re-runs the animated height update.
     */
    @Override
    public void onTabUpdated(Tab tab, int position) {
        TabAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        } else {
            adapter.notifyItemRangeChanged(position, 1);
            this.updateListHeight(true);
        }
    }

    /**
     * Only remembers the new current index for scrolling; DragCallback.onMove already tells the
     * adapter about the move itself.
     */
    @Override
    public void onTabsMoved(int from, int to, int current) {
        this.pendingPosition = current;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TabAdapter tabAdapter = new TabAdapter(this.tabs);
        this.adapter = tabAdapter;
        // A tap on a row selects that tab through onTabSelected.
        tabAdapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View itemView, int position) {
                TabPanelFragment.this.onTabSelected(position);
            }
        };
        tabAdapter.longClickListener = new BaseRecyclerAdapter.OnItemLongClickListener() {
            // Long press: with one tab it copies a non-file URL directly. Otherwise it opens a
            // menu anchored on the row whose item numbers are the actions onTabAction handles.
            // Returning true consumes the press.
            @Override
            public final boolean onItemLongClick(View itemView, int position) {
                TabPanelFragment fragment = TabPanelFragment.this;
                Tab tab = fragment.tabs.get(position);
                int count = fragment.adapter.getItemCount();
                String url = tab.getUrl();
                if (count == 1) {
                    if (!UrlUtils.isFileUrl(url)) {
                        Context context = fragment.requireContext();
                        AppUtils.copyToClipboard(context, url, context.getString(R.string.pq));
                    }
                } else {
                    ArrayList<DialogBuilder.ListItem> items = new ArrayList<>();
                    items.add(new DialogBuilder.ListItem(4, fragment.getString(R.string.j)));
                    items.add(new DialogBuilder.ListItem(1, fragment.getString(R.string.k)));
                    // Actions 3 and 2 are offered only when the tab has tabs on both sides; at the
                    // first or last position, one of them would remove nothing and the other would
                    // equal action 1.
                    if (position != 0 && position != count - 1) {
                        items.add(new DialogBuilder.ListItem(3, fragment.getString(R.string.m)));
                        items.add(new DialogBuilder.ListItem(2, fragment.getString(R.string.l)));
                    }

                    // The copy entry is left out for file URLs.
                    if (!UrlUtils.isFileUrl(url)) {
                        items.add(new DialogBuilder.ListItem(5, fragment.getString(R.string.n)));
                    }

                    DialogBuilder dialog = DialogBuilder.create(fragment.requireContext());
                    dialog.setAdapter(items, new TabItemClickListener(fragment, url, position));
                    dialog.showAnchored(itemView);
                }

                return true;
            }
        };
        // These handlers only expose the fragment; TabClickListener and TabTouchListener cast to
        // them and reach it through owner().
        tabAdapter.clickListener = new TabClickHandler() {
            @Override
            public TabPanelFragment owner() {
                return TabPanelFragment.this;
            }
        };
        tabAdapter.touchListener = new TabTouchHandler() {
            @Override
            public TabPanelFragment owner() {
                return TabPanelFragment.this;
            }
        };
        // Needs the recyclerView built in createContentView.
        this.recyclerView.setAdapter(tabAdapter);
        int pending = this.pendingPosition;
        if (pending >= 0 && pending >= this.tabs.size()) {
        }
    }

    public interface TabActionListener {
    }

    interface TabClickHandler extends TabAdapter.OnTabClickListener {
        TabPanelFragment owner();
    }

    interface TabTouchHandler extends TabAdapter.OnTabTouchListener {
        TabPanelFragment owner();
    }

    /**
     * Reorders tabs by dragging and passes swipes to the browser. Dragging starts only through
     * startDrag, because long-press drag is turned off. While a row is dragged, its background is
     * swapped for a highlight colour and then restored in clearView.
     */
    public class DragCallback extends ItemTouchHelper.SimpleCallback {
        /**
         * Background of the dragged row, kept between onSelectedChanged and clearView.
         */
        private Drawable savedBackground;

        public DragCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            TabPanelFragment.this.getContext();
            // Restores the background saved at drag start and forgets it, so the next drag saves
            // its own.
            viewHolder.itemView.setBackground(this.savedBackground);
            this.savedBackground = null;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            TabPanelFragment.TabActionListener actionListener = TabPanelFragment.this.listener;
            if (actionListener != null) {
                TabManager manager = (TabManager) ((BrowserFragment.TabActions) actionListener).browser.tabManager;
                boolean moved;
                // Moves the tab in the manager's own list, but only for a real move with both
                // positions in range; otherwise nothing changes and false is returned.
                if (from != to && from < manager.tabs.size() && from >= 0 && to >= 0 && to < manager.tabs.size()) {
                    List<Tab> managerTabs = manager.tabs;
                    managerTabs.add(to, managerTabs.remove(from));
                    int current = manager.currentIndex;
                    // Keeps currentIndex on the same tab: the dragged tab takes the new index, and
                    // a tab between from and to shifts one step the other way. From 1 to 3 with
                    // current 2 gives 1, from 4 to 0 with current 2 gives 3, and outside that
                    // range the index stays.
                    if (from == current) {
                        manager.currentIndex = to;
                    } else if ((from >= current || to >= current) && (from <= current || to <= current)) {
                        manager.currentIndex = current + (from < to ? -1 : 1);
                    }

                    int newCurrent = manager.currentIndex;
                    // Every observer, this fragment included, learns the move and the new current
                    // index.
                    for (TabObserver observer : manager.listeners) {
                        observer.onTabsMoved(from, to, newCurrent);
                    }

                    moved = true;
                } else {
                    moved = false;
                }

                if (moved) {
                    // The adapter is told only after the manager's list has changed.
                    TabPanelFragment.this.adapter.notifyItemMoved(from, to);
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Action state 2 is ItemTouchHelper.ACTION_STATE_DRAG. The row's background is saved,
            // as a fresh copy from its constant state when it has one, before the highlight colour
            // replaces it.
            if (actionState == 2 && viewHolder != null && TabPanelFragment.this.getContext() != null) {
                View itemView = viewHolder.itemView;
                Context context = TabPanelFragment.this.requireContext();
                int color = ContextCompat.getColor(context, R.color.tab_item_active_back);
                Drawable background = itemView.getBackground();
                this.savedBackground = background != null && background.getConstantState() != null ? background.getConstantState().newDrawable() : background;
                itemView.setBackgroundColor(color);
            }

        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // A swipe either way hands the position to tabPanel.onTabClicked, the same call a row
            // tap makes.
            int position = viewHolder.getAdapterPosition();
            TabPanelFragment.TabActionListener actionListener = TabPanelFragment.this.listener;
            if (actionListener != null) {
                ((BrowserFragment.TabActions) actionListener).browser.tabPanel.onTabClicked(position);
            }
        }
    }
}
