/*
 * Wraps a single content view in a FrameLayout that the user can drag sideways from a tracked
 * screen edge; if released past a threshold, the content slides off. Touch events go through a
 * ViewDragHelper. Its DragCallback clamps the drag, stores the edge in dragEdge, converts the
 * content's offset into dragProgress and reports it to each SwipeListener. computeScroll keeps the
 * settle animation running and derives overlayAlpha from dragProgress, which drawChild uses to dim
 * the uncovered strip. FragmentSlideListener connects this to a fragment back stack: it reveals
 * the fragment underneath when a drag starts, slides it with the progress and pops the back stack
 * once the content is fully off.
 */
package app.player.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;

public class SwipeBackLayout extends FrameLayout {

    /**
     * Set in computeScroll to 1 minus dragProgress; drawChild scales dimAlpha by it, so the dim
     * fades as the drag nears the full width.
     */
    public float overlayAlpha;
    /**
     * Created by the first addListener call and null until then, which is why every callback
     * checks for null before iterating.
     */
    public List<SwipeListener> listeners;
    /**
     * The child that drawChild dims beside; set by the attach methods, and the right-edge progress
     * divides by its width.
     */
    public View contentView;
    public ViewDragHelper dragHelper;
    /**
     * Fraction of the width, strictly between 0 and 1, that onViewReleased compares dragProgress
     * against; flings only need two fifths of it.
     */
    public float scrollThresholdPercent = 0.46f;
    /**
     * Absolute drag offset as a fraction of the width, 0 at rest; for example 270px of a 1080px
     * layout gives 0.25.
     */
    public float dragProgress;
    /**
     * When false, both touch methods fall back to FrameLayout handling and the drag helper sees no
     * events.
     */
    public boolean gestureEnabled = true;
    /**
     * Peak overlay alpha on the 0..255 scale; 64 is about a quarter opacity, and 0 makes drawChild
     * skip the overlay.
     */
    public int dimAlpha = 64;
    /**
     * Single edge flag of the drag in progress, set in onEdgeTouched and tryCaptureView.
     */
    public int dragEdge;
    /**
     * Bit mask of tracked edges, 1 for left and 2 for right as in ViewDragHelper; it drives edge
     * tracking, the capture check and which gesture insets are kept.
     */
    public int edgeOrientation;
    /**
     * Pixel widths of the system gesture zones on tracked edges, filled by updateInsets;
     * onTouchEvent diverts a DOWN inside one away from the drag helper.
     */
    public int insetLeft = 0;
    public int insetRight = 0;
    /**
     * Pointer recorded by onEdgeTouched and reset to invalid when the drag goes idle.
     */
    public int activePointerId;

    public SwipeBackLayout(Context context) {
        super(context, null, 0);
        new Rect();
        DragCallback callback = new DragCallback();
        // Sensitivity 0.18 divides ViewDragHelper's touch slop, making it about 5.6 times larger,
        // so a drag needs more movement before it starts.
        ViewDragHelper helper = ViewDragHelper.create(this, 0.18f, callback);
        dragHelper = helper;
        getResources().getDrawable(R.drawable.d7);
        invalidate();
        getResources().getDrawable(R.drawable.d8);
        invalidate();
        // Tracks the right edge when AppUtils.isRtlLayout returns true and the left edge
        // otherwise; setEdgeOrientation also configures the helper.
        setEdgeOrientation(AppUtils.isRtlLayout(getContext()) ? 0x00000002 : 0x00000001);
    }

    private void setContentView(View view) {
        contentView = view;
    }

    // Keeps the system gesture insets on the tracked edges free for the system back gesture.
    public final void updateInsets() {
        int l,r;
        // Gesture insets are read only from API 29; below that both insets keep their values, 0 by
        // default, so no DOWN is diverted.
        if (Build.VERSION.SDK_INT >= 29) {
            // Root window insets are available only while attached, which is why this runs from
            // onAttachedToWindow or after setEdgeOrientation's attached check.
            Insets inset = ViewCompat.getRootWindowInsets(this).getSystemGestureInsets();
            // An untracked edge gets 0, so touches there are never diverted.
            l = (edgeOrientation & 0x00000001) != 0 ? inset.left : 0;
            r = (edgeOrientation & 0x00000002) != 0 ? inset.right : 0;
            insetLeft = l;
            insetRight = r;
        }

    }

    public void attachContentView(View contentView) {
        addView(contentView);
        setContentView(contentView);
    }


    /**
     * Besides attaching the view, registers a FragmentSlideListener so a completed swipe pops the
     * fragment from its parent manager.
     */
    public void attachFragmentView(Fragment fragment, View contentView) {
        addView(contentView);
        setContentView(contentView);
        addListener(new FragmentSlideListener(fragment));
    }


    /**
     * Runs during drawing; refreshes overlayAlpha, then advances the settle started by
     * onViewReleased one frame and requests another frame while it continues.
     */
    public void computeScroll() {
        overlayAlpha = 1.0f - dragProgress;
        // The settle target lies 10px past the width, so progress can exceed 1, e.g. 1090 over
        // 1080 gives about 1.009, and then no further settle step is taken.
        if (overlayAlpha < 0) return;
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }


    /**
     * Gives no-op state and drag-start callbacks; subclasses must still implement onScrolled.
     */
    public static abstract class EmptySwipeListener implements SwipeListener {
        public void onStateChanged(int state) {

        }
        public void onDragStarted(int edgeFlag) {

        }
    }

    public static class FragmentSlideListener extends EmptySwipeListener {
        /**
         * Set when progress reaches 1 and never cleared, so this listener pops the back stack at
         * most once.
         */
        public boolean transitionDone = false;
        public final Fragment fragment;
        /**
         * Translation the revealed view had when first found; it scales toward 0 during the drag
         * and is restored when the drag goes idle.
         */
        public float previousTranslationX;
        /**
         * Found by the first drag that locates one; later drags reuse it without searching again.
         */
        public Fragment previousFragment;
        public FragmentSlideListener(Fragment fragment) {
            this.fragment = fragment;
        }
        
        public void onScrolled(int state, float percent) {
            // Example: saved translation -300 at percent 0.5 gives -150, so the view beneath
            // slides into place with the drag.
            if (percent < 1.0f) {
                if (previousFragment != null && previousFragment.getView() != null) {
                    previousFragment.getView().setTranslationX(previousTranslationX * (1.0f - percent));
                }
            } else if (!transitionDone) {
                // At full progress the revealed view is set to no translation and the back stack
                // is popped, both only once.
                transitionDone = true;
                if (previousFragment != null && previousFragment.getView() != null) {
                    previousFragment.getView().setTranslationX(0.0f);
                }
                if (fragment != null && !fragment.isDetached()) {
                    fragment.getParentFragmentManager().popBackStack();
                }
            }
        }
        
        public void onStateChanged(int state) {
            // When idle the revealed view is hidden again and gets its saved translation back.
            if (state == ViewDragHelper.STATE_IDLE && previousFragment != null && previousFragment.getView() != null) {
                previousFragment.getView().setVisibility(View.GONE);
                previousFragment.getView().setTranslationX(previousTranslationX);
            }
        }
        
        public void onDragStarted(int edgeFlag) {
            // An already found fragment is just shown again at its saved translation, undoing the
            // hide applied when the last drag went idle.
            if (previousFragment != null) {
                if (previousFragment.getView() != null && previousFragment.getView().getVisibility() != View.VISIBLE) {
                    View previousView = previousFragment.getView();
                    previousView.setTranslationX(previousTranslationX);
                    previousView.setVisibility(View.VISIBLE);
                }
                return;
            }
            int indexOf;
            Fragment current = fragment;
            if (current != null) {
                // If this fragment is not in the list, indexOf gives -1, the start index becomes
                // -2 and nothing is revealed.
                List fragments = current.getParentFragmentManager().getFragments();
                // Reveal the nearest fragment below this one that still has a view.
                if (fragments.size() > 1 && (indexOf = fragments.indexOf(fragment) - 1) >= 0) {
                    // Walks down past entries that are null or have no view; if index 0 is reached
                    // without a match, previousFragment stays null and the next drag searches
                    // again.
                    while (true) {
                        Fragment candidate = (Fragment) fragments.get(indexOf);
                        if (candidate == null || candidate.getView() == null) {
                            if (indexOf == 0) {
                                return;
                            } else {
                                indexOf--;
                            }
                        } else {
                            candidate.getView().setVisibility(View.VISIBLE);
                            previousTranslationX = candidate.getView().getTranslationX();
                            previousFragment = candidate;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * DragCallback calls onDragStarted with the edge on capture, onScrolled with drag state and
     * progress on every move, and onStateChanged on every drag state change.
     */
    public interface SwipeListener {
        void onScrolled(int state, float percent);

        void onStateChanged(int state);

        void onDragStarted(int edgeFlag);
    }

    public class DragCallback extends ViewDragHelper.Callback {
        @Override
        public int clampViewPositionHorizontal(View view, int left, int dy) {
            int offsetX;
            // Left-edge drags keep the view between 0 and its width, right-edge drags between
            // minus its width and 0, and with no edge it cannot move; width 1080 and left 1200
            // give 1080. The vertical position stays 0 through the default vertical clamp.
            if ((dragEdge & 0x00000001) != 0) {
                offsetX = Math.min(view.getWidth(), Math.max(left, 0));
            } else {
                if ((dragEdge & 0x00000002) != 0) {
                    offsetX = Math.min(0, Math.max(left, -view.getWidth()));
                } else {
                    offsetX = 0;
                }
            }
            return offsetX;
        }


        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range makes ViewDragHelper apply its horizontal slop check so a drag can
            // begin; the actual bounds come from the clamp.
            return 1;
        }


        /**
         * Records the edge and pointer only when the edge is one being tracked. tryCaptureView
         * later accepts only this pointer.
         */
        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            if ((edgeOrientation & edgeFlags) != 0) {
                dragEdge = edgeFlags;
                activePointerId = pointerId;
            }
        }

        /**
         * Going idle clears the pointer, so a new gesture must pass through onEdgeTouched again
         * before tryCaptureView can capture.
         */
        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
            }
            if (listeners != null && !listeners.isEmpty()) {
                for (SwipeListener listener : listeners) {
                    listener.onStateChanged(state);
                }
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            float percent;
            // The left edge divides by the layout width and the right edge by the content width;
            // right-edge offsets are negative, so left -540 over 1080 gives 0.5 after abs.
            if ((dragEdge & 0x00000001) != 0) {
                percent = (float) left / getWidth();
            } else {
                percent = (dragEdge & 0x00000002) != 0 ? (float) left / contentView.getWidth() : 0f;
            }
            dragProgress = Math.abs(percent);
            // Redraws so the dim overlay follows the drag.
            invalidate();
            if (listeners == null || listeners.isEmpty()) return;
            for (SwipeListener listener : listeners) {
                // Listeners get the helper's current state, dragging while the finger moves and
                // settling after release.
                listener.onScrolled(dragHelper.getViewDragState(), dragProgress);
            }
        }

        // Finishes the swipe past the threshold, or on a fast fling past two fifths of it; otherwise settles back.
        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int childWidth = child.getWidth();
            // A target 10px beyond the width moves the content fully past the edge; 0 returns it
            // to rest.
            int left = 0;
            // With threshold 0.46, progress 0.5 finishes; 0.3 exceeds 0.184, so it finishes only
            // if xvel tops 300 and the vertical speed; 0.1 settles back.
            if ((dragEdge & 0x00000001) != 0) {
                left = dragProgress <= scrollThresholdPercent
                        ? ((xvel > 300f && xvel > Math.abs(yvel))
                        && dragProgress > scrollThresholdPercent * 2f / 5f ? childWidth + 10 : 0)
                        : childWidth + 10;
            } else if ((dragEdge & 0x00000002) != 0) {
                // Mirror for the right edge: velocity must be below -300 and below minus the
                // vertical speed.
                left = dragProgress <= scrollThresholdPercent ?
                        ((xvel < -300f && xvel < -Math.abs(yvel))
                                && dragProgress > scrollThresholdPercent * 2f / 5f ?
                        -(childWidth + 10) : 0) :
                        -(childWidth + 10);
            }
            // Only starts the animation; computeScroll drives it to the end.
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();

        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Captures only the pointer recorded in onEdgeTouched. When both edges are tracked the left one
            // wins; if neither check passes, dragEdge keeps its previous value. Listeners get
            // onDragStarted before this returns.
            boolean result = (pointerId == activePointerId) &&
                    dragHelper.isEdgeTouched(edgeOrientation, pointerId);
            if (result) {
                if ((edgeOrientation & 0x00000001) == 0x00000001 &&
                        dragHelper.isEdgeTouched(0x00000001, pointerId)) {
                    dragEdge = 0x00000001;

                } else if ((edgeOrientation & 0x00000002) == 0x00000002 &&
                        dragHelper.isEdgeTouched(0x00000002, pointerId)) {

                    dragEdge = 0x00000002;

                }
                if (listeners != null && !listeners.isEmpty()) {
                    for (SwipeListener listener : listeners) {
                        listener.onDragStarted(dragEdge);
                    }
                }
            }
            return result;
        }

    }

    /**
     * While enabled, interception is left to the drag helper, which takes the event stream from
     * children once it captures the content view.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestureEnabled ? dragHelper.shouldInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Events given to the drag helper are reported as consumed, so the rest of that gesture
        // keeps arriving here.
        boolean result = true;
        // A DOWN inside a gesture inset, e.g. x 20 with insetLeft 48 and getLeft 0, goes to
        // FrameLayout, so the helper never sees that gesture start; later events still reach the
        // helper.
        if (gestureEnabled)
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && insetLeft > 0
                    && event.getX() < getLeft() + insetLeft) {
                result = super.onTouchEvent(event);
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && insetRight > 0
                        && event.getX() > getRight() - insetRight)
                    result = super.onTouchEvent(event);
                else
                    dragHelper.processTouchEvent(event);
            }
        else
            result = super.onTouchEvent(event);
        return result;
    }


    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result;
        // A zero dim amount draws the child with no overlay.
        if (dimAlpha == 0)
            result = super.drawChild(canvas, child, drawingTime);
        else {
            boolean isViewDrawing = child == contentView;
            result = super.drawChild(canvas, child, drawingTime);
            // Draws only after the content view, with positive overlay alpha and while
            // dragHelper's drag state is non-zero.
            if (isViewDrawing && overlayAlpha > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
                // Dims the area uncovered by the dragged content with a black overlay.
                int alpha = ((int) (dimAlpha * overlayAlpha));
                if ((dragEdge & 0x00000001) != 0) {
                    // The left edge clips to the strip left of the content, the right edge to the
                    // strip right of it.
                    canvas.clipRect(0, 0, child.getLeft(), getHeight());
                } else {
                    if ((dragEdge & 0x00000002) != 0)
                        canvas.clipRect(child.getRight(), 0, getRight(), getHeight());
                }
                // The alpha goes in the top byte over zero RGB, giving translucent black; dimAlpha
                // 64 at overlayAlpha 0.5 gives alpha 32.
                canvas.drawColor(alpha << 24);
            }
        }
        return result;
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Insets can be read only once attached, so they are refreshed here.
        updateInsets();
    }

    /**
     * Listeners are called in the order added, and a listener added twice is called twice.
     */
    public void addListener(SwipeListener listener) {
        if (listeners == null)
            listeners = new ArrayList<>();
        listeners.add(listener);
    }


    public void setScrollThresHoldPercent(float threshold) {
        // The range is open: both 0 and 1 are rejected.
        if (threshold >= 1.0f || threshold <= 0.0f)
            throw new IllegalArgumentException("Threshold percent should be between 0 and 1.0");
        scrollThresholdPercent = threshold;
    }

    public void setScrollThresHoldSize(float sizePx) {
        if (sizePx < 0.0f) throw new IllegalArgumentException("Threshold size should be greater than 0");
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Converts pixels to a fraction of the display width, capped at 0.46; 270px on a 1080px
        // display gives 0.25, and 0 gives a threshold of 0.
        scrollThresholdPercent = Math.min(sizePx / metrics.widthPixels, 0.46f);
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    public void setDimAmount(float amout) {
        if (amout > 1.0f || amout < 0.0f)
            throw new IllegalArgumentException("DimAmount value should be between 0 and 1.0");
        // Truncates, so 0.5 gives 127.
        dimAlpha = ((int) (amout * 255));
    }

    public void setEdgeOrientation(int orientation) {
        edgeOrientation = orientation;
        dragHelper.setEdgeTrackingEnabled(orientation);
        // Before attachment the inset refresh is left to onAttachedToWindow.
        if (!isAttachedToWindow()) return;
        updateInsets();
    }

    // Positive sizes are pixels; -2 means full width, -1 half width, anything else 20dp.
    public void setEdgeSize(int size) {
        int pixel;
        if (size <= 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // With -2 the whole display width counts as edge, so a drag can start anywhere.
            if (size == -2) {
                pixel = metrics.widthPixels;
                dragHelper.setEdgeSize(pixel);
                return;
            } else if (size == -1) {
                pixel = metrics.widthPixels / 2;
                dragHelper.setEdgeSize(pixel);
                return;
            } else {
                // Rounds 20dp to pixels; density 1.5 gives 30.5, truncated to 30.
                pixel = (int) ((metrics.density * 20f) + 0.5f);
                dragHelper.setEdgeSize(pixel);
                return;
            }
        }

        dragHelper.setEdgeSize(size);
    }
}
