/*
 * Builds on PagerScroller to drive both ScrollAxis objects toward a target and report drag and
 * scroll progress to a ScrollListener. The constructor snaps the axes to a start position before
 * it stores the listener. startFling sets the flags that the subclass's updateFling reads on each
 * frame.
 */
package ui.carousel.scroll;

import android.content.Context;

public abstract class AbstractFlingScroller extends PagerScroller {

    public ScrollListener listener;
    public int pendingOffset;
    public boolean finished;
    public boolean flinging;
    public boolean directional;
    public boolean notifiedStart;

    public AbstractFlingScroller(Context context, ScrollListener listener, int x, int y) {
        super(context);
        // restartScroll runs before the listener is assigned, so it must not use the listener.
        this.restartScroll(x, y);
        this.listener = listener;
    }

    /**
     * With a zero duration, the progress in computeScrollOffset is not finite and fails the
     * below-1 test, so both axes finish with current exactly at (x, y).
     */
    public void restartScroll(int x, int y) {
        int currentX = this.horizontalScroller.current;
        int currentY = this.verticalScroller.current;
        this.horizontalScroller.start(currentX, x - currentX, 0);
        this.verticalScroller.start(currentY, y - currentY, 0);
        this.computeScrollOffset();
        this.finished = false;
    }

    /**
     * Only when isFlinging is true does it reset notifiedStart and send onDragStarted. isUpdate is
     * stored in directional, while isDirectional only decides whether updateFling runs at once.
     * The velocity argument is passed to ScrollAxis.start, which uses it as a duration in
     * milliseconds. The vertical axis stays put with a zero delta.
     */
    public void startFling(int start, int finish, int velocity, boolean isFlinging, boolean isUpdate, boolean isDirectional) {
        int currentX = this.horizontalScroller.current;
        this.finished = true;
        this.flinging = isFlinging;
        this.directional = isUpdate;
        if (isFlinging) {
            this.notifiedStart = false;
            this.listener.onDragStarted(System.currentTimeMillis());
        }

        int currentY = this.verticalScroller.current;
        this.horizontalScroller.start(start, finish - start, velocity);
        this.verticalScroller.start(currentY, 0, velocity);
        if (isDirectional) {
            this.updateFling();
        }

    }

    public abstract void updateFling();

    public abstract void fling(int start, int finish, int velocity);
}
