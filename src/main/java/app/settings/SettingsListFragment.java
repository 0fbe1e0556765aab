/*
 * Shows a settings list followed by one toolbar preview row, joined in a single RecyclerView
 * through a ConcatAdapter. Rows 1 and 2 are switches saved straight to the shared
 * SettingsAccessor, and row 3 opens ToolbarLayoutFragment. Tapping a preview button reaches
 * showChoiceDialog through ToolbarClickListener and ToolbarActionHandler, with the button's
 * position. The dialog preselects the current action for that position, and applyChoice writes the
 * new choice back. Positions 0 to 6 map to the back, forward, home, tab and menu buttons and to
 * swipe left and right. Other positions read choice 0 and write nothing.
 */
package app.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.util2.ToolbarHelper;
import app.settings.store.SettingsAccessor;
import app.net.PageHtml;
import app.browser.toolbar.ToolbarLayoutFragment;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import pridelin.blink.support.widget.ViewDraggableLayout;
import app.dialog.DialogBuilder;
import app.nav.fragment.RecyclerFragment;
import app.util.AppUtils;
import l.c.e.layout.ViewBuilder;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;

public class SettingsListFragment extends RecyclerFragment {
    /**
     * Set once per fragment instance; every read and write of an action or switch here goes
     * through it.
     */
    public final SettingsAccessor settings = PageHtml.getSettings();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onItemClick dispatches on item ids 1 to 3; the first two items start with the switch
        // state currently saved.
        final ArrayList<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(1,
                getString(R.string.bw),
                settings.isDataSaverEnabled()));
        items.add(new SettingItem(2,
                getString(R.string.r2),
                settings.isFirewallEnabled()));
        items.add(new SettingItem(3, -1,
                getString(R.string.i1)));
        final SettingsAdapter adapter = new SettingsAdapter(items);
        // The listener passes the adapter along, so onItemClick can refresh the clicked row.
        adapter.listener = new SettingsAdapter.OnSettingClickListener() { public void onSettingClick(View v, SettingItem item, int pos) {
                SettingsListFragment.this.onItemClick(adapter, item, pos); } };
        // shortcut button event click listener
        final ToolbarAdapter.ToolbarActionListener actionRunnable = new ToolbarActionHandler();

        final ToolbarAdapter toolbarAdapter =
                new ToolbarAdapter(actionRunnable);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // With no item animator, a row refreshed by notifyItemRangeChanged is redrawn in place
        // without an animation.
        recyclerView.setItemAnimator(null);
        // ConcatAdapter keeps adapter order, so the settings rows come first and the toolbar row
        // comes last.
        recyclerView.setAdapter(new ConcatAdapter(adapter, toolbarAdapter));
    }

    @Override
    public void configureTopBar(TopNaviBarLayout mTopNaviBar) {
        ToolbarHelper.setupToolbarRes(mTopNaviBar, R.string.m4);
    }

    /**
     * position picks which action setting receives choice; positions outside 0 to 6 are ignored.
     */
    public void applyChoice(int position, int choice) {
        switch (position) {
            case 0:
                settings.setBackButtonAction(choice);
                break;
            case 1: {
                settings.setForwardButtonAction(choice);
                break;
            }
            case 2:
                settings.setHomeButtonAction(choice);
                break;
            case 3:
                settings.setTabButtonAction(choice);
                break;
            case 4:
                settings.setMenuButtonAction(choice);
                break;
            case 5:
                settings.setSwipeLeftAction(choice);
                break;
            case 6:
                settings.setSwipeRightAction(choice);
                break;
        }
    }

    public final void showChoiceDialog(int position) {
        // Positions outside 0 to 6 keep choice 0 and preselect the first item.
        int choice = 0;
        switch (position) {
            case 0:
                choice = settings.getBackButtonAction();
                break;
            case 1: {
                choice = settings.getForwardButtonAction();
                break;
            }
            case 2:
                choice = settings.getHomeButtonAction();
                break;
            case 3:
                choice = settings.getTabButtonAction();
                break;
            case 4:
                choice = settings.getMenuButtonAction();
                break;
            case 5:
                choice = settings.getSwipeLeftAction();
                break;
            case 6:
                choice = settings.getSwipeRightAction();
                break;
        }
        final DialogBuilder dialog =
                DialogBuilder.create(requireContext());
        // Each selection is saved at once through applyChoice with the captured position. For
        // example, picking item 2 while editing position 5 calls setSwipeLeftAction(2).
        dialog.setSingleChoiceItems(R.array.i,
                choice, (adapterView, view, choiceItem, l) ->
                        applyChoice(position, choiceItem));
        dialog.show();
    }

    /**
     * Flips the item's switch, saves it and redraws only that row. Item 3 opens
     * ToolbarLayoutFragment in fragment_container, tagged with its simple class name.
     */
    public void onItemClick(SettingsAdapter adapter, SettingItem item, int index) {
        // Item ids other than 1, 2 and 3 do nothing.
        switch (item.itemId) {
            case 1: {
                settings.setDataSaverEnabled(item.toggle());
                adapter.notifyItemRangeChanged(index, 1, null);
                break;
            }
            case 2: {
                settings.setFirewallEnabled(item.toggle());
                adapter.notifyItemRangeChanged(index, 1, null);
                break;
            }
            case 3: {
                AppUtils.replaceFragment(this, R.id.fragment_container, ToolbarLayoutFragment.class, null,
                        ToolbarLayoutFragment.class.getSimpleName());
                break;
            }
        }
    }

    /**
     * Holds the outer fragment and forwards each tapped index unchanged to showChoiceDialog.
     */
    public class ToolbarActionHandler implements ToolbarAdapter.ToolbarActionListener {
        public final SettingsListFragment fragment = SettingsListFragment.this;

        @Override
        public void onTap(int index) {
            showChoiceDialog(index);
        }
    }

    /**
     * Supplies exactly one row: a LinearLayout holding a text view above the inflated shortcut
     * button layout. Button clicks and long clicks report a button type to listener.
     */
    public static class ToolbarAdapter extends RecyclerView.Adapter {
        public final ToolbarActionListener listener;

        public ToolbarAdapter(ToolbarActionListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            final View tabManagerView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.toolbar_shortcut_button_layout, parent, false);

            final ViewBuilder<LinearLayout> layoutBuilder =
                    new ViewBuilder<>(new LinearLayout(context));
            layoutBuilder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutBuilder.state.listener = VerticalOrientationSetter.VERTICAL;
            final LinearLayout layout = layoutBuilder.build();

            final ViewBuilder<TextView> textBuilder =
                    new ViewBuilder<>(new TextView(new ContextThemeWrapper(context, R.style.af)));
            textBuilder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textBuilder.setPadding(16, 10, 16, 10, 1);
            textBuilder.state.listener = TextViewSetter.TEXT_SETTER;
            final TextView textView = textBuilder.build();
            layout.addView(textView);

            // The tab manager image is replaced by a badge bitmap drawn in the theme color from
            // R.attr.a2, with sizes taken from the listed dimension resources.
            final int tabColor = AppUtils.resolveThemeAttr(context, R.attr.a2);
            final ImageView tabManagerImage =
                    tabManagerView.findViewById(R.id.toolbar_tab_manager_image);
            final int numberTextSize = R.dimen.tab_manager_number_size;
            final Bitmap tabManagerBitmap = AppUtils.createBadgeBitmap(context, 0,
                    numberTextSize,
                    R.dimen.a,
                    R.dimen.a,
                    tabColor,
                    R.dimen.tab_button_border,
                    R.dimen.tab_manager_button_radius_size);
            tabManagerImage.setImageBitmap(tabManagerBitmap);
            // The shortcut layout is added after the text view, so it sits below it.
            layout.addView(tabManagerView);
            return new ToolbarViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ToolbarViewHolder viewHolder = (ToolbarViewHolder) holder;
            // resourceId and type are parallel arrays, and button i reports type i. For example,
            // the tab manager image reports 3, which showChoiceDialog maps to the tab button
            // action.
            final int[] resourceId = {R.id.toolbar_back_button, R.id.toolbar_forward_button, R.id.toolbar_home_button, R.id.toolbar_tab_manager_image, R.id.toolbar_menu_button};
            final int[] type = {0, 1, 2, 3, 4};
            for (int i = 0; i < resourceId.length; ++i) {
                // The lookup result is used without a null check, so each id must exist in the
                // inflated shortcut layout.
                View view = viewHolder.itemView.findViewById(resourceId[i]);
                final int t = type[i];
                // Each bind sets new click and long-click listeners, which replace the earlier
                // ones.
                view.setOnClickListener(new ToolbarClickListener(this, t));
                view.setOnLongClickListener(new ItemLongClickListener(this, t));
            }

            final ViewDraggableLayout toolbarShortcutDraggableLayout = viewHolder.itemView.findViewById(R.id.toolbar_shortcut_draggable_layout);
            toolbarShortcutDraggableLayout.setInterceptTouchEvent(true);
            // A new DraggableSwipeListener is built on every bind, but the check below adds it
            // only when the list has none.
            final DraggableSwipeListener swipeListener =
                    new DraggableSwipeListener(this);
            // The listener list is created on first use. A DraggableSwipeListener is appended
            // only when the list does not already hold one.
            if (toolbarShortcutDraggableLayout.listeners == null) {
                toolbarShortcutDraggableLayout.listeners = new ArrayList<>();
            }
            boolean hasSwipeListener = false;
            for (Object existing : toolbarShortcutDraggableLayout.listeners) {
                if (existing instanceof DraggableSwipeListener) {
                    hasSwipeListener = true;
                }
            }
            if (!hasSwipeListener) {
                toolbarShortcutDraggableLayout.listeners.add(swipeListener);
            }
        }

        @Override
        public int getItemCount() {
            // The adapter always has exactly one toolbar row.
            return 1;
        }

        /**
         * ToolbarClickListener calls it with the button type, 0 to 4, set in onBindViewHolder.
         */
        public interface ToolbarActionListener {
            void onTap(int position);
        }

        /**
         * Plain holder; views are looked up from itemView at bind time.
         */
        public static class ToolbarViewHolder extends RecyclerView.ViewHolder {
            public ToolbarViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
