/*
 * Turns drags of a draggable layout into tab swipes and a live tab counter on the BrowserFragment.
 * While the drag's magnitude is past 0.8, it shows which tab the swipe mode for that direction
 * would reach and dims the view. A release past that point performs that swipe mode.
 */
package app.browser2;

import java.util.Locale;

import pridelin.blink.support.widget.ViewDraggableLayout;

public class DraggableLayoutListener implements ViewDraggableLayout.DragListener {
    public final BrowserFragment presenter;
    
    public DraggableLayoutListener(BrowserFragment presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public final void onDrag(float alpha, boolean released) {
        // Only magnitudes above 0.8 count, in either direction; a drag of 0.5 neither swipes nor
        // changes the indicator.
        boolean pastThreshold = Math.abs(alpha) > 0.8;
        if (released && pastThreshold) {
            if (alpha > 0.0f) {
                presenter.performSwipeAction(presenter.tabNavigator.getForwardMode());
            }
            else {
                presenter.performSwipeAction(presenter.tabNavigator.getBackwardMode());
            }
        }
        if (pastThreshold) {
            int mode;
            if (alpha > 0.0f) {
                mode = presenter.tabNavigator.getForwardMode();
            }
            else {
                mode = presenter.tabNavigator.getBackwardMode();
            }
            // Mode 10 gives -1 and mode 11 gives +1. Any other mode gives 0, which restores full
            // dim alpha and hides the indicator.
            int swipeDirection = 0;
            if (mode == 10) {
                swipeDirection = -1;
            }
            else if (mode == 11) {
                swipeDirection = 1;
            }
            // The view is updated only when the direction changes, so repeated drag events in the
            // same direction leave the text alone.
            if (presenter.swipeDirection != swipeDirection) {
                presenter.swipeDirection = swipeDirection;
                if (swipeDirection == 0) {
                    presenter.dimView.setAlpha(1.0f);
                    presenter.hideIndicator();
                }
                else {
                    final int tabCount = presenter.getTabCount();
                    int currentIndex = presenter.getCurrentIndex();
                    alpha = (float)(currentIndex + (1 + swipeDirection));
                    // The target is shown 1-based and wraps. With 5 tabs at index 4 and direction
                    // +1, 6 exceeds 5 and shows 1/5; at index 0 with -1 the value is 0 and shows
                    // 5/5.
                    currentIndex = (int)(alpha <= 0.0f ? (float)tabCount : ((alpha > tabCount) ? 1.0f : alpha));
                    presenter.counterView.setText(String.format(Locale.ROOT, "%d/%d", currentIndex, tabCount));
                    presenter.dimView.setAlpha(0.15f);
                }
            }
        }
    }
}
