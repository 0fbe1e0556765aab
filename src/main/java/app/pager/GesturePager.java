/*
 * Adds GestureDetector handling to BasePagerView. GestureHandler records the touched item on down
 * and fixes scrollDirection (0 horizontal, 1 vertical) on the first scroll. It then either scrolls
 * the pager sideways or moves the touched item's vertical offset through scroller. touchedItem,
 * scrolled, flung and scrollDirection are public state shared with subclasses, whose ACTION_UP
 * handling reads flung and scrollDirection to settle when no fling happened. gestureDetector
 * exists only after init has run.
 */
package app.pager;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Objects;

import app.browser2.BrowserCallbackHolder;
import ui.carousel.scroll.FlingScroller;

public abstract class GesturePager extends BasePagerView {

  public GestureDetector gestureDetector;
  public int touchedItem;
  public Runnable hideRunnable;
  public boolean scrolled;
  public boolean flung;
  public int scrollDirection;

  public GesturePager(Context context) {
    super(context);
  }

  @Override public void init(Context context) {
    super.init(context);
    gestureDetector = new GestureDetector(getContext(), new GestureHandler());
  }

  public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    @Override public boolean onDown(MotionEvent e) {
      touchedItem = computeItemAt(GesturePager.this, e.getX());
      // -1 means undecided; the first onScroll sets the axis for the whole gesture.
      scrollDirection = -1;
      flung = false;
      return true;
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent e, float velocityX,
        float velocityY) {
      flung = true;
      if (scrollDirection == 0) {
        // Fling distance grows with the square of velocityX / 400: 2000 px/s gives 5, then 25 /
        // 0.04, about 625 px, negated for a positive velocity so that a rightward fling moves
        // back.
        float veloX = velocityX / 400f;
        float min = 1;
        float velocity = veloX / min;

        float friction = 0.04f;
        int x = (int) ((velocity * velocity) / (friction));

        x = velocity > 0 ? -x : x;
        int current = x + getCurrentScrollX();

        // The target is the item under the viewport centre after that projected scroll.
        int target = getPositionForScroll(getViewAreaWidth() / 2 + current);
        setCurrentItemInternal(target, velocity, true
            , false);
      } else if (scrollDirection == 1) {
        int distance = touchedItem;
        float velocity = velocityY / 1000f;
        int direction = velocity > 0 ? 1 : -1;
        float speed = Math.abs(velocity);

        float friction = 0.08f;
        // Vertical distance is (velocityY / 1000) squared over 0.08: 2000 px/s gives speed 2 and
        // about 50 px.
        int y = direction * (int) ((speed * speed) / (friction));

        // If the projected offset stays under half the height, the item is flung back to offset 0;
        // otherwise it travels at least the rest of a full item height.
        if (Math.abs(y + scroller.pendingOffset) < getHeight() / 2) {
          scroller.fling(distance, 0, 300);
        } else {

          FlingScroller scroller = (FlingScroller) GesturePager.this.scroller;

          int dys = Math.abs(scroller.listener.getItemHeight() - Math.abs(scroller.pendingOffset));
          float velY2 = Math.abs(velocity);
          scroller.initialVelocity = velocity;
          // Duration grows linearly with speed, so speed 2 gives about 50.
          int time = (int) (velY2 / 0.04f);
          int distance2 = (int) ((velY2 * velY2) / friction);
          int direc = (velocity >= 0) ? 1 : -1;
          scroller.initFling(distance, scroller.pendingOffset,
              direc * (distance2 >= dys ? distance2 : dys), time);
          scroller.pendingSnap = true;
        }
      }
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

      if (scrollDirection == -1) {
        // Ties go to horizontal.
        if (Math.abs(distanceX) >= Math.abs(distanceY)) {
          scrollDirection = 0;
        } else {
          scrollDirection = 1;
        }
      }
      super.onScroll(e1, e2, distanceX, distanceY);
      getCurrentScrollX();
      if (scrollDirection == 0) {
        // distanceX is the previous x minus the new one, so the content follows the finger.
        scrollBy((int) distanceX, 0);
      } else if (scrollDirection == 1) {
        scroller.fling(touchedItem, scroller.pendingOffset - (int) distanceY, 0);
      }
      if (!scrolled) {
        scrolled = true;
      }
      return false;
    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
      int itemAt = computeItemAt(GesturePager.this, e.getX());
      // Tapping an item other than the current one schedules hideRunnable, made once and then
      // reused, 1000 ms later.
      if (itemAt != ((PageAdapter) host).getCurrentItem2()) {
        if (hideRunnable == null) {
          hideRunnable = new Runnable() {
            @Override public void run() {
            }
          };
        }
        getHandler().postDelayed(hideRunnable, 1000);
        Objects.requireNonNull((BrowserCallbackHolder) toolBar);
      }
      // toolBar must be set through setViewPagerListener and be a BrowserCallbackHolder, or the
      // tap throws.
      Objects.requireNonNull((BrowserCallbackHolder) toolBar);
      return super.onSingleTapUp(e);
    }
  }

  /**
   * Maps a touch x to an item position by undoing the (1 - zoom) scale: with zoom 0, item width
   * 800, scroll 1600 and touch x 300, offsetStart is 400 - 1600 = -1200, so 1500 goes to
   * getPositionForScroll; halfWidth comes from integer division.
   */
  public static int computeItemAt(GesturePager pager, float touchX) {
    float offsetRate = (1 - pager.getZoom());
    float currentOffset = pager.getCurrentScrollX();
    float halfWidth = (pager.getItemWidth() / 2);
    int offsetStart = (int) (halfWidth - offsetRate * currentOffset);
    float offsetLeft = (touchX - offsetStart);
    float zoomedOffset = offsetLeft / offsetRate;
    float halfWidth2 = pager.getItemWidth();
    float halfOffsetCorrect = ((1 - pager.getZoom()) * halfWidth2) / 2;
    zoomedOffset = zoomedOffset + halfOffsetCorrect;
    return pager.getPositionForScroll((int) zoomedOffset);
  }

  @Override public void setViewPagerListener(PageChangeListener listener) {
    this.toolBar = listener;
  }

  /**
   * Empty marker type; setViewPagerListener stores any implementation as toolBar.
   */
  public interface PageChangeListener {

  }

}
