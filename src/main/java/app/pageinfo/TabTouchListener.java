/*
 * Starts dragging a tab row as soon as a finger goes down on its R.id.ca view; this is the only
 * way reordering begins, since DragCallback turns off long-press drag.
 */
package app.pageinfo;

import android.view.MotionEvent;
import android.view.View;

import list.widget.BaseViewHolder;

public class TabTouchListener implements View.OnTouchListener {
    public final TabAdapter adapter;
    public final BaseViewHolder holder;

    public TabTouchListener(TabAdapter adapter, BaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        TabAdapter adapter = this.adapter;
        BaseViewHolder holder = this.holder;
        // Action 0 is MotionEvent.ACTION_DOWN; with fewer than two tabs there is nothing to
        // reorder.
        if (event.getAction() == 0) {
            TabAdapter.OnTabTouchListener touchListener = adapter.touchListener;
            if (touchListener != null) {
                TabPanelFragment owner = ((TabPanelFragment.TabTouchHandler) touchListener).owner();
                if (owner.tabs.size() >= 2) {
                    owner.dragHelper.startDrag(holder);
                }
            }
        }

        // Returning false leaves the touch unconsumed for the view's other handlers.
        return false;
    }
}
