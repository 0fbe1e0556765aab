package app.ui.gesture;

import android.view.View;

/**
 * State of one horizontal/vertical swipe over a page, kept between touch events by the page's
 * touch listener: the arrow indicator that follows a back/forward swipe, the distances moved and
 * the directions the page allows (1 right = back, 2 left = forward, 4 up, 8 down).
 */
public class SwipeGestureHelper {
    public View indicator;
    public int indicatorWidth;
    /** Horizontal distance that completes a back/forward swipe. */
    public int threshold;
    public int touchSlop;
    public SwipeListener callback;
    public int viewWidth;
    public int viewHeight;
    public int allowedDirections;
    public boolean tracking;
    public int lastX;
    public int lastY;
    public int downY;
    public int offsetX;
    public int offsetY;
    /** -1 undecided, 0 not a horizontal swipe, 1 horizontal swipe. */
    public int mode = -1;
    public int translation;
    public int startTranslation;

    public interface SwipeListener {
        void onSwipe(int direction);
    }
}
