/*
 * Adds horizontal drag handling on top of PagerView. The constructor derives the touch slop and
 * the fling and edge thresholds from the screen density. dragBy moves the shared scroller by the
 * finger's movement, keeping it within one item on either side of the current item.
 * handlePointerUp and resetTouch keep the active pointer and the velocity tracker consistent
 * across multi-touch gestures. startAnimatedScroll hands a target item to setCurrentItemInternal
 * and records scroll state 2. The drag fields are public so subclasses can share them, and
 * subclasses supply the listener hookup.
 */
package app.pager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public abstract class BasePagerView extends PagerView {
    public boolean dragging;
    /**
     * -1 means no pointer is being tracked; resetTouch restores this value.
     */
    public int activePointerId = -1;
    public float initialMotionX;
    public float initialMotionY;
    public float lastMotionX;
    public float lastMotionY;
    public int scrollState = 0;
    public int touchSlop;
    public int minimumFlingVelocity;
    public int maximumFlingVelocity;
    public int edgeGap;
    public int maxPeekWidth;
    public int flingThreshold;
    public VelocityTracker velocityTracker;
    public boolean pendingScroll;
    public boolean pendingReset;

    public BasePagerView(Context context) {
        super(context);
        setWillNotDraw(false);
        setDescendantFocusability(262144);
        setFocusable(true);
        Context viewContext = getContext();
        ViewConfiguration configuration = ViewConfiguration.get(viewContext);
        float density = viewContext.getResources().getDisplayMetrics().density;
        touchSlop = configuration.getScaledPagingTouchSlop();
        // Thresholds scale with density: at density 2.0 the fling threshold is 600 px, the minimum
        // fling velocity 50, the edge gap 4 px and the peek width 32 px. The int casts truncate,
        // so density 1.5 gives 37 for the 25 value.
        flingThreshold = (int) (300.0f * density);
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minimumFlingVelocity = (int) (density * 25.0f);
        edgeGap = (int) (2.0f * density);
        maxPeekWidth = (int) (16.0f * density);
    }

    @Override
    public void onRenderReady() {
        Math.min(this.surface.getWidth() / 10, this.maxPeekWidth);
    }

    @Override
    public boolean drawPages(boolean value) {
        // Returns false without drawing when the item width is zero or negative, which also keeps
        // the modulo steps below from dividing by zero; otherwise it delegates to the superclass
        // and returns true.
        int itemWidth = this.getItemWidth();
        if (itemWidth <= 0) {
            return false;
        }
        int scrollX = this.getCurrentScrollX();
        int pageCenter = itemWidth / 2;
        // Only a nonnegative scroll is reduced here; a negative one is folded in by the modulo and
        // wrap below. Example: with itemWidth 100, scrollX 230 becomes 30, so pageCenter is 50 -
        // 30 = 20.
        if (scrollX >= 0) {
            scrollX %= itemWidth;
        }
        pageCenter -= scrollX;
        int viewportWidth = this.surface.getWidth();
        int viewportCenter = viewportWidth / 2 % itemWidth;
        pageCenter %= itemWidth;
        // Java's % keeps the sign of the dividend, so a negative remainder is shifted into
        // 0..itemWidth-1; for example, -70 with width 100 becomes 30.
        if (pageCenter < 0) {
            pageCenter += itemWidth;
        }
        int centerDistance = Math.abs(viewportCenter - pageCenter);
        super.drawPages(value);
        return true;
    }

    /**
     * Runs only when the lifted pointer is the tracked one; then index 0 hands over to index 1,
     * and any other index hands over to 0. lastMotionX jumps to the new pointer so the next dragBy
     * sees no jump, and the tracker is cleared so the old pointer's samples don't skew the fling
     * velocity.
     */
    public final void handlePointerUp(MotionEvent event) {
        int i = event.getActionIndex();
        if (event.getPointerId(i) == this.activePointerId) {
            if (i == 0) {
                i = 1;
            } else {
                i = 0;
            }
            this.lastMotionX = event.getX(i);
            this.activePointerId = event.getPointerId(i);
            VelocityTracker tracker = this.velocityTracker;
            if (tracker != null) {
                tracker.clear();
            }
        }
    }

    /**
     * The first call of a drag sets dragging and turns on card fling mode drawing. delta is
     * positive when the finger moves left, which increases the scroll position.
     */
    public final boolean dragBy(float value) {
        if (!this.dragging) {
            this.dragging = true;
            if (!this.cardFlingMode) {
                this.setCardFlingModeDraw(true);
            }
        }
        float delta = this.lastMotionX - value;
        this.lastMotionX = value;
        float scrollX = this.scroller.horizontalScroller.current;
        float f = delta + scrollX;
        // scrollBy takes whole pixels, so the fractional part of the target is carried into
        // lastMotionX. For example, f = 120.6 with value 300 stores 300.6, so the next delta
        // includes the 0.6 lost here.
        this.lastMotionX = (f - ((int) f)) + value;
        // Clamps the target to one item on either side: for item 3, width 100 and a surface of
        // 200, the range is (3-1)*100 = 200 to (3+2)*100 - 200 = 300.
        int firstItemScroll = (this.getCurrentItem() - 1) * this.getItemWidth();
        int lastItemScroll = (this.getCurrentItem() + 1 + 1) * this.getItemWidth() - this.surface.getWidth();
        if (f > (float) lastItemScroll) {
            f = lastItemScroll;
        } else if (f < (float) firstItemScroll) {
            f = firstItemScroll;
        }
        int scrollDelta = (int) (f - scrollX);
        int start = this.scroller.horizontalScroller.current;
        this.scrollBy(scrollDelta, 0);
        return false;
    }

    /**
     * Lets the parent stop or resume intercepting touch events during a drag; it does nothing
     * while the view has no parent.
     */
    public final void requestDisallowIntercept(boolean flag) {
        ViewParent parent = this.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(flag);
        }
    }

    /**
     * Clears the pointer and pending flags, and recycles the tracker and nulls the field so a
     * later gesture must obtain a new one. Always returns false.
     */
    public final boolean resetTouch() {
        this.activePointerId = -1;
        this.pendingScroll = false;
        this.pendingReset = false;
        VelocityTracker tracker = this.velocityTracker;
        if (tracker != null) {
            tracker.recycle();
            this.velocityTracker = null;
        }
        return false;
    }

    @Override
    public abstract void setViewPagerListener(GesturePager.PageChangeListener listener);

    /**
     * Returns early when the state is unchanged, so repeated calls with the same value have no
     * effect.
     */
    public void setScrollState(int state) {
        if (this.scrollState == state) {
            return;
        }
        this.scrollState = state;
    }

    /**
     * Passes true as the last argument to setCurrentItemInternal, then sets the scroll state to 2.
     */
    public void startAnimatedScroll(int item, float elapsed, boolean isAnimate) {
        this.setCurrentItemInternal(item, elapsed, isAnimate, true);
        this.setScrollState(2);
    }
}
