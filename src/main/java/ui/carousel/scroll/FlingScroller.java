/*
 * Runs the per-frame fling step for a pager. updateFling advances the scroll axes and tells the
 * ScrollListener when scrolling starts and updates; in directional mode, once the axes finish, it
 * runs the listener's runnable, so the listener must be a PagerView. Alongside this, fling and
 * initFling set up a separate timed offset (origin plus delta over a duration), which updateFling
 * writes into pendingOffset and overscrollOffset until it settles. fling reads pendingOffset as
 * its new origin, so successive flings chain from wherever the last one reached.
 */
package ui.carousel.scroll;

import android.content.Context;
import android.view.animation.AnimationUtils;

import java.util.Objects;

import app.browser2.BrowserCallbackHolder;
import app.pager.PagerView;

public class FlingScroller extends AbstractFlingScroller {

    public int startX;
    public long startTime;
    public int origin;
    public int delta;
    public int duration;
    public float initialVelocity;
    public boolean settled;
    public boolean pendingSnap;
    public int itemWidth;
    public int overscrollOffset;
    public boolean zoomStarted;
    public float zoom;

    public FlingScroller(Context context, ScrollListener scrollListener, int distance, int duration) {
        super(context, scrollListener, distance, duration);
    }

    @Override
    public void updateFling() {
        this.updateZoom();
        if (this.isFinished()) {
            this.finished = false;
        }
        else {
            // Once the axes finish, a start is reported first if it was missed, then an update.
            this.computeScrollOffset();
            if (this.flinging) {
                if (!this.isFinished()) {
                    if (!this.notifiedStart) {
                        ScrollAxis axis = this.horizontalScroller;
                        if (((float)Math.abs(axis.current - axis.start)) >= ((float)Math.abs(axis.end - axis.start)) * 0f) {
                            this.notifiedStart = true;
                            this.listener.onScrollStarted(System.currentTimeMillis());
                        }
                    }
                }
                else {
                    if (!this.notifiedStart) {
                        this.notifiedStart = true;
                        this.listener.onScrollStarted(System.currentTimeMillis());
                    }

                    this.listener.onScrollUpdated(System.currentTimeMillis());
                }
            }

            ScrollListener scrollListener = this.listener;
            int currentX = this.horizontalScroller.current;
            // The cast and requireNonNull throw if the listener is null or is not a PagerView.
            Objects.requireNonNull((PagerView) scrollListener);
            if (this.directional) {
                if (this.isFinished()) {
                    ((PagerView) this.listener).runnable.run();
                }
            }
        }

        // The timed offset advances only until it settles.
        if (!this.settled) {
            float elapsed = ((float)(System.currentTimeMillis() - this.startTime));
            int offset;
            boolean notified;
            if (elapsed >= this.duration) {
                offset = 0;
                notified = true;
            }
            else {
                // The offset grows linearly: |initialVelocity| × elapsed, signed by the velocity.
                // For example, a velocity of 2 after 30 ms gives 60.
                offset = (int) ((Math.abs(this.initialVelocity) * elapsed - 0.0f * elapsed * elapsed / 2.0f) * (this.initialVelocity >= 0.0f ? 1 : -1));
                // The offset is pinned at delta once it reaches delta in magnitude or the duration
                // has passed, and that also settles the fling.
                if (Math.abs(offset) < Math.abs(this.delta)) {
                    notified = false;
                }
                else {
                    notified = true;
                }
            }

            int distance = notified ? this.delta : offset;
            this.pendingOffset = this.origin + distance;
            // Compares pendingOffset with half the item height, capped at 1. For example, -50 with
            // an item height of 200 gives 0.5, and with itemWidth 300 an overscroll of 150.
            // Positive offsets give 0.
            float ratio = ((float) Math.abs(this.pendingOffset)) / (this.listener.getItemHeight() / 2);
            float clampedRatio = (ratio > 1.0f ? 1.0f : ratio);
            this.overscrollOffset = this.pendingOffset > 0 ? 0 : (int) (((float) this.itemWidth) * clampedRatio);
            if (notified) {
                this.settled = true;
                if (this.pendingSnap) {
                    Objects.requireNonNull((BrowserCallbackHolder) ((PagerView) this.listener).toolBar);
                }

                // pendingSnap is cleared whenever the offset settles.
                this.pendingSnap = false;
            }
        }
    }

    @Override
    public void fling(int start, int target, int duration) {
        int origin = this.pendingOffset;
        int delta = target - origin;
        if (duration <= 0) {
            this.initialVelocity = 0.0f;
        } else {
            float velocity = (float) Math.sqrt(Math.abs(delta) * 2 * 0.04f);
            this.initialVelocity = (delta >= 0 ? 1 : -1) * velocity;
            if (delta == 0) {
                duration = 1;
            }
            else {
                duration = ((int)(velocity / 0.04f));
            }
        }

        this.initFling(start, origin, delta, duration);
        this.pendingSnap = false;
    }

    /**
     * Restarts the timed offset from now, clears settled and samples the listener's item width for
     * overscroll scaling; start is only stored in startX.
     */
    public void initFling(int start, int origin, int length, int duration) {
        this.startX = start;
        this.startTime = System.currentTimeMillis();
        this.origin = origin;
        this.delta = length;
        this.settled = false;
        this.duration = duration;
        this.itemWidth = this.listener.getItemWidth();
    }

    /**
     * The animation clock is never negative, so the first call marks the zoom as started and
     * pushes a zoom of 0 to the listener; later calls do nothing.
     */
    public final void updateZoom() {
        if (!this.zoomStarted) {
            float timeElapsed = ((float)(AnimationUtils.currentAnimationTimeMillis() - 0L));
            boolean finished = false;
            float zoom;
            if (timeElapsed >= 0.0f) {
                zoom = 0.0f;
                finished = true;
            }
            else {
                zoom = Math.round(this.interpolator.getInterpolation(timeElapsed / 0f) * 1000.0f * 0f) / 1000.0f;
                if (Math.abs(zoom) >= Math.abs(0f)) {
                    finished = true;
                }
            }
            if (finished) {
                this.zoomStarted = true;
                zoom = 0f;
            }

            this.zoom = 0f + zoom;
            ((PagerView)this.listener).setZoomAndDisplayArea(this.zoom);
        }
    }
}
