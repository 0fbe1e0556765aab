/*
 * Touch listener that makes a floating view draggable and snaps it into place on release. A press
 * arms a 300 ms timer; if it fires, LongPressRunnable switches on free dragging. Before that, a
 * move past the slop picks a horizontal or vertical direction and moves the view damped along that
 * axis. As the pointer passes 120 px of travel, an edge action is reported to the
 * BrowserFragment.DragCallback. On release, a ValueAnimator with AnimationUpdater glides the view
 * to targetX/targetY. SnapAnimatorListener then runs the edge action, a click, or neither, and
 * resets direction.
 */
package app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import pridelin.blink.R;

import app.browser2.BrowserFragment;
import app.ui.util.UiUtils;

public class DragTouchListener implements View.OnTouchListener {
    public final View dragView ;
    public final Context context;
    public final Handler handler = new Handler();
    public final Runnable longPressTask = new LongPressRunnable();
    /**
     * Set only by the long-press task; while it is false, movement is damped and locked to one
     * axis.
     */
    public boolean dragging = false;
    /**
     * When true, the long-press task also gives haptic feedback and restores full alpha.
     */
    public boolean longPressed = false;
    /**
     * Last raw pointer position, updated on each move; every move delta is measured from it.
     */
    public int downY;
    public int downX;
    /**
     * Raw pointer position at the press, used to measure total travel for edge actions and for the
     * click test.
     */
    public int startRawY;
    public int startRawX;
    /**
     * Destination of the snap animation, read by AnimationUpdater on every frame. It is set to the
     * view's own corner at the press, so a release without a free drag animates the view back to
     * where it started.
     */
    public int targetY;
    public int targetX;
    public float originalAlpha;

    /**
     * Press time in milliseconds, compared against 300 in the click test.
     */
    public long downTime;
    /**
     * Screen bounds measured at each press; maxY excludes the status bar, and both keep the view
     * on screen.
     */
    public int maxX;
    public int maxY;
    /**
     * Pixels that either delta must exceed before an axis is chosen and the long press is
     * cancelled.
     */
    public int touchSlop = 100;
    // 4: horizontal drag, 5: vertical drag
    public int direction = -1;
    /**
     * 0 or 1 for horizontal travel left or right, 2 or 3 for vertical travel up or down, and -1
     * for none.
     */
    public int edgeAction = -1;
    public DragListener listener;

    public DragTouchListener(View dragView) {
        if(dragView == null){
            throw new NullPointerException("The drag view can not be null");
        }
        this.dragView = dragView;
        this.context = dragView.getContext();
        // The listener registers itself here, so creating an instance is enough to attach it.
        dragView.setOnTouchListener(this);
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        int pointerX;
        int pointerY;
        double tos;
        int _x;
        int _y;
        switch (motionEvent.getAction()) {
            case 0:
                dragging = false;
                // Arms the long-press timer; returning true below consumes the down event, so the
                // move and up events follow.
                handler.postDelayed(longPressTask, 300);
                originalAlpha = view.getAlpha();
                pointerX = (int) motionEvent.getRawX();
                startRawX = pointerX;
                this.downX = pointerX;
                pointerY = (int) motionEvent.getRawY();
                startRawY = pointerY;
                this.downY = pointerY;
                targetX = view.getLeft();
                targetY = view.getTop();
                downTime = System.currentTimeMillis();
                maxX = UiUtils.getScreenWidth(context);
                maxY = UiUtils.getScreenHeight(context) - UiUtils.getStatusBarHeight(context);
                return true;
            case MotionEvent.ACTION_MOVE:
                int disX = (int) (motionEvent.getRawX() - downX);
                int disY = (int) (motionEvent.getRawY() - downY);
                if (!dragging && (Math.abs(disX) > touchSlop || Math.abs(disY) > touchSlop)) {
                    if (direction == -1) {
                        // The axis is chosen once per gesture from the larger delta; for example,
                        // dx 150 and dy 40 gives 4. It stays until the snap animation ends.
                        direction = Math.abs(disX) > Math.abs(disY) ? 4 : 5;
                    }
                    // Passing the slop before 300 ms cancels the long press, so this gesture never
                    // becomes a free drag.
                    handler.removeCallbacks(longPressTask);
                }
                // before the long press the view moves slower and only along the drag direction
                double tox = !dragging && direction == 5 ? 0.0d : (double) disX;
                // With the 0.67 factor, a 30 px pointer move shifts the view 20 px until the long
                // press fires.
                double ratx = dragging ? 1.0d : 0.67d;
                tox = tox * ratx;
                double toy = !dragging && direction == 4 ? 0.0d : (double) disY;
                double raty = dragging ? 1.0d : 0.67d;
                toy = toy * raty;
                // Keeps the left edge between 0 and maxX minus the width; for example, left 10
                // with tox -25 gives 0.
                if (view.getLeft() < (-1 * ((int) tox))) {
                    _x = 0;
                } else {
                    _x = Math.min(view.getLeft() + ((int) tox), maxX - view.getWidth());
                }

                int left = _x;
                // The top edge is kept between 0 and maxY minus the height in the same way.
                if (view.getTop() < (-1 * ((int) toy))) {
                    _y = 0;
                } else {
                    _y = Math.min(view.getTop() + ((int) toy), maxY - view.getHeight());
                }
                int top = _y;
                view.layout(left, top, left + view.getWidth(), top + view.getHeight());
                // The pointer is stored after each move so the next delta is incremental rather
                // than measured from the press.
                this.downX = (int) motionEvent.getRawX();
                this.downY = (int) motionEvent.getRawY();
                if (!dragging) {
                    // Beyond 120 px of total travel along the locked axis an edge action is armed,
                    // and moving back under it clears the action. The callback is told the current
                    // value on every undragged move.
                    if (direction == 4 && Math.abs(downX - startRawX) > 120) {
                        edgeAction = downX - startRawX > 0 ? 1 : 0;
                    } else  if (direction == 5 && Math.abs(downY - startRawY) > 120) {
                        edgeAction = downY - startRawY > 0 ? 3 : 2;
                    } else {
                        edgeAction = -1;
                    }
                    if(listener != null) {
                        ((BrowserFragment.DragCallback) listener).onEdgeAction(edgeAction);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // performClick runs on every release or cancel, whether or not the view was
                // dragged.
                view.performClick();
                handler.removeCallbacks(longPressTask);
                // Only a free drag picks a new target; otherwise the target still holds the view's
                // press position.
                if (dragging) {
                    dragView.setAlpha(originalAlpha);
                    int x;
                    int y;
                    int[] target;
                    if(listener==null){
                        // Without a listener, the target is the last raw pointer position.
                        target = new int[] {downX, downY};
                    } else {
                        int lastX = downX;
                        int lastY = downY;
                        BrowserFragment.DragCallback callback = (BrowserFragment.DragCallback) this.listener;
                        int[] position = new int[2];
                        int screenHeight = UiUtils.getScreenHeight(callback.fragment.context) - UiUtils.getStatusBarHeight(callback.fragment.context);
                        int screenWidth = UiUtils.getScreenWidth(callback.fragment.context);
                        int marginSize = callback.fragment.getResources().getDimensionPixelSize(R.dimen.m);
                        int createGravity = 0;

                        x=view.getWidth();
                        y=view.getHeight();
                        // snaps the view to a side or to the bottom centre of the screen
                        int third = screenWidth / 3;
                        // The screen width is split into thirds; for width 1080 the split points
                        // are 360 and 720. Left third goes to the bottom-left corner and right
                        // third to the bottom-right. In the middle third, the lowest quarter gives
                        // bottom centre, and anywhere else gives the nearer side.
                        if (lastX >= third) {
                            if(lastX > third *2) {
                                position[0] = (screenWidth - x) - marginSize;
                                int anInt =5;
                                createGravity |= anInt;
                            }else if(lastY >= (screenHeight / 4 * 3) - marginSize) {
                                position[0] = (screenWidth - x) / 2;
                            }else{
                                if (lastX < screenWidth / 2) {
                                    position[0] = marginSize;
                                } else {
                                    position[0] = (screenWidth - x) - marginSize;
                                }

                                int anInt = lastX < screenWidth / 2 ? 3 : 5;
                                createGravity |= anInt;
                            }
                            // A side already chosen, or a pointer in the lowest quarter less the
                            // margin, places the view at the bottom margin.
                            if(createGravity != 0 || lastY >= (screenHeight / 4 * 3) - marginSize) {
                                position[1] = (screenHeight - y) - marginSize;
                                int anInt2 = 0x50;
                                createGravity |= anInt2;
                            }else{
                                position[1] = (screenHeight - y) / 2;
                            }
                        }else {
                            position[0] = marginSize;
                            position[1] = (screenHeight - y) - marginSize;
                            int anInt2 =0x53;

                            createGravity |= anInt2;
                        }
                        // The fragment's float button receives the gravity flags that match the
                        // chosen position.
                        callback.fragment.floatButton.setGravity(createGravity);
                        target = position;
                    }
                    targetX = target[0];
                    targetY = target[1];
                }
                _x = view.getLeft();
                _y = view.getTop();
                // The duration grows with the longer axis distance. For a distance of 270, maxX
                // 1080 and direction 4: 250*270/(540*0.67) is about 186 ms, plus the 100 added
                // below.
                tos = 250 * ((double) Math.max(Math.abs(_x - targetX), Math.abs(_y - targetY)));
                // Any direction other than 4, including none, divides by half the usable screen
                // height.
                int maxMoveX = direction == 4 ? maxX : maxY;
                double halfSpan = (double) (maxMoveX / 2);
                long duration = (long) (tos / (halfSpan * 0.67d));

                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                valueAnimator.addUpdateListener(new AnimationUpdater(this,_x,_y,view));
                // SnapAnimatorListener reacts only when the animation ends, so edge actions and
                // clicks fire after the view settles.
                valueAnimator.addListener(new SnapAnimatorListener());
                valueAnimator.setInterpolator(new OvershootInterpolator());
                valueAnimator.setDuration(duration + 100L);
                valueAnimator.start();
                return true;
            default:
                break;
        }
        return true;
    }

    public interface DragListener {
    }

    public class LongPressRunnable implements Runnable {
        /**
         * Runs 300 ms after a press unless a slop move or a release removed it; from then on,
         * moves follow the pointer freely.
         */
        public void run() {
            dragging = true;
            if(longPressed){
                dragView.performHapticFeedback(0);
                dragView.setAlpha(1.0f);
            }
        }
    }

    public class SnapAnimatorListener extends AnimatorListenerAdapter {
        public void onAnimationEnd(Animator animator) {
            DragListener listener = DragTouchListener.this.listener;
            // Without a listener, only the gesture state is reset.
            if (listener == null) {
                edgeAction = -1;
                direction = -1;
                return;
            }
            ((BrowserFragment.DragCallback) listener).fragment.onDragFinished();
            int action = edgeAction;
            if (action != -1) {
                DragListener dragListener = listener;
                BrowserFragment.DragCallback callback = (BrowserFragment.DragCallback) dragListener;
                // Edge actions 0, 1, 2 and 3 map to fragment gesture actions 12, 13, 20 and 1.
                if (action == 0) {
                    callback.fragment.performGestureAction(12);
                } else {
                    int action2 = edgeAction;
                    if (action2 == 1) {
                        callback.fragment.performGestureAction(13);
                    } else {
                        if (action2 == 2) {
                            callback.fragment.performGestureAction(20);
                        } else {
                            if (action2 == 3) {
                                callback.fragment.performGestureAction(1);
                            }
                        }
                    }
                }
                // After the action runs, it is cleared and the callback is told -1.
                edgeAction = -1;
                ((BrowserFragment.DragCallback) listener).onEdgeAction(-1);
            } else {
                // a short touch without movement counts as a click
                if (Math.abs(downX - startRawX) < 5 || Math.abs(downY - startRawY) < 5) {
                    // Because of the ||, staying within 5 px on either axis is enough. The 300 ms
                    // window is measured when the animation ends, so it includes the snap duration
                    // of at least 100 ms.
                    if (System.currentTimeMillis() - downTime < 300) {
                        ((BrowserFragment.DragCallback) listener).fragment.onFloatButtonClick();
                    }
                }
            }
            // Direction is reset so the next gesture chooses its axis afresh.
            direction = -1;
        }
    }
}
