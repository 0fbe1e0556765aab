/*
 * Restricts a GesturePager's touch handling to a band at the left and right screen edges, placed
 * around two thirds of the screen height. On ACTION_DOWN, onInterceptTouchEvent decides whether
 * the touch lands in that band. edgeTouch then gates both it and onTouchEvent for the rest of the
 * gesture, so touches elsewhere are left to the children. When the host mode is not 1, a mostly
 * horizontal move past touchSlop sets pendingScroll; the pager then drags with dragBy and, on
 * ACTION_UP, picks a page to animate to, while in host mode 1 the inherited gesture detector
 * handles the gesture. The same rectangle is registered as a system gesture exclusion on layout
 * and draw, so system gestures do not claim swipes inside it.
 */
package app.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewParent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.ui.paint.ViewUtils;

public class EdgeGesturePager extends GesturePager {
  /**
   * Set only on ACTION_DOWN in onInterceptTouchEvent, and kept for every later event of that
   * gesture.
   */
  public boolean edgeTouch;
  /**
   * Width in pixels, 20 dp, of the touch zone at each side edge; onInterceptTouchEvent compares
   * the raw x with it.
   */
  public int edgeWidth;
  /**
   * Holds the one rectangle built in the constructor; its top and bottom also bound the accepted
   * touch y.
   */
  public List<Rect> exclusionRects;

  public EdgeGesturePager(Context context) {
    super(context);
    // Edge strip centred at two thirds of the screen height, kept clear of system gestures.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager windowManager =
        (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    int heightPixels = displayMetrics.heightPixels;

    int edgeHeight = ViewUtils.dpToPx(getContext(), 200f);
    edgeWidth = ViewUtils.dpToPx(getContext(), 20f);
    // Multiplication comes before division, so with heightPixels 1920 this is 1280, and for an
    // edgeHeight of 600 px the strip runs from 980 to 1580.
    int twoThirdsHeight =  heightPixels * 2/3;
    int i = edgeHeight / 2;
    int topBoundary =  twoThirdsHeight -  i;
    int bottomBoundary =   twoThirdsHeight + i;
    // A strip that would run past the bottom is shifted up by the overflow: with heightPixels 700
    // and edgeHeight 600, 466 ± 300 gives 166..766, which becomes 100..700 and keeps the full
    // height.
    if (bottomBoundary > heightPixels) {
      topBoundary = topBoundary - (bottomBoundary - heightPixels);
      bottomBoundary = heightPixels;
    }

    // The rectangle spans the whole screen width, though only the edgeWidth bands at each side
    // accept touches.
    Rect rect = new Rect(0,
         topBoundary, ViewUtils.getScreenWidth(getContext()), bottomBoundary);
    exclusionRects = new ArrayList<Rect>();
    exclusionRects.add(rect);
  }


  /**
   * In host mode 1 the base class's scroll callbacks are ignored.
   */
  @Override public void onScrollStarted(long when) {
    if (getHostMode() != 1) {
      super.onScrollStarted(when);
    }
  }

  @Override public void onScrollUpdated(long when) {
    if (getHostMode() != 1) {
      super.onScrollUpdated(when);
    }
  }

  /**
   * Without calling super, a drag start only records targetIndex as the adapter's currentPosition;
   * host must be a PageAdapter or the cast throws.
   */
  @Override public void onDragStarted(long when) {
    if (getHostMode() != 1) {
      ((PageAdapter) host).currentPosition = targetIndex;
    }
  }

  @Override public void onDraw(Canvas canvas) {
    // setSystemGestureExclusionRects exists from API 29, hence the version check; it is refreshed
    // on each draw and each layout.
    if (Build.VERSION.SDK_INT >= 29) {
      setSystemGestureExclusionRects(exclusionRects);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Decided on ACTION_DOWN and kept for the later events of the same gesture.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      edgeTouch = false;
      // Raw coordinates are screen-relative, matching the rectangle, which was built from screen
      // pixels.
      float rawX = ev.getRawX();
      float rawY = ev.getRawY();
      if ((rawX < edgeWidth || rawX > getWidth() - edgeWidth) && (rawY >= exclusionRects.get(0).top
              && rawY <= exclusionRects.get(0).bottom)) {
        edgeTouch = true;
      }
    }
    // Outside the strip nothing is intercepted, so the children receive the whole gesture.
    if (edgeTouch == false) return false;
    if (getHostMode() != 1) {
      boolean intercept = false;
      int action = ev.getAction() & MotionEvent.ACTION_MASK;

      // An ending gesture clears the touch state and is not intercepted.
      if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
        resetTouch();
      } else {

        if (action != MotionEvent.ACTION_DOWN) {
          // Once a drag is under way, every later event is intercepted at once, with no further
          // slop check or velocity tracking here.
          if (pendingScroll) {
            return true;
          } else if (pendingReset) {
            // reset상태는 move시 pending상태를 붙잡고
            // down이 될때까지 대기한다.
            return intercept;
          }
        }

        switch (action) {
          case MotionEvent.ACTION_DOWN: {
            dragging = false;
            initialMotionX = ev.getX();
            lastMotionX = initialMotionX;

            initialMotionY = ev.getY();
            lastMotionY = initialMotionY;

            activePointerId = ev.getPointerId(0);
            pendingReset = false;
            // Catching the pager while it settles, with more than edgeGap still to go, sets state
            // 1 and starts the drag on the down event itself.
            if (scrollState == 2) {
              // We hit settling in the middle of a drag. If the remaining distance is small the
              // touch is not taken as a drag and we wait for the next move event.
              if (Math.abs(scroller.horizontalScroller.end - scroller.horizontalScroller.current)
                  > edgeGap) {
                pendingScroll = true;
                requestDisallowIntercept(true);
                setScrollState(1);
              } else {
                pendingScroll = false;
              }
            } else {
              pendingScroll = false;
            }
            break;
          }
          case MotionEvent.ACTION_MOVE: {
            // This holds the pointer id; findPointerIndex maps it to an index in this event, or to
            // -1 when that pointer is absent.
            int activePointerIndex = activePointerId;
            if (activePointerIndex != -1) {
              int pointerIndex = ev.findPointerIndex(activePointerIndex);
              if (pointerIndex != -1) {
                final float x = ev.getX(pointerIndex);
                final float dx = x - lastMotionX;
                final float xDiff = Math.abs(dx);
                final float y = ev.getY(pointerIndex);
                final float yDiff = Math.abs(y - initialMotionY);

                // Horizontal travel must exceed touchSlop and be more than twice the vertical:
                // with touchSlop 16, dx 30 and dy 14 start a drag (15 > 14), while dy 15 does not.
                if (xDiff > touchSlop && xDiff * .5f > yDiff) {
                  pendingScroll = true;

                  requestDisallowIntercept(true);
                  setScrollState(1);
                  // The origin is set one slop past the down point, on the side the finger moved,
                  // before the dragBy call below.
                  lastMotionX =
                      dx > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop;
                  lastMotionY = y;
                } else if (yDiff > touchSlop) {
                  pendingReset = true;
                }

                if (pendingScroll) {
                  dragBy(x);
                }
              }
            }

            break;
          }
          case MotionEvent.ACTION_POINTER_UP:
            handlePointerUp(ev);
        }
        // The tracker is created lazily and fed each event that reaches this point, for the fling
        // velocity that onTouchEvent reads on ACTION_UP.
        if (velocityTracker == null) {
          velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Returning pendingScroll hands the rest of the gesture to onTouchEvent once a drag has
        // begun.
        intercept = pendingScroll;
      }

      return intercept;
    } else {
      // In host mode 1 every edge-band event goes to onTouchEvent and its gesture detector.
      return true;
    }
  }

  @Override public void onLayout(boolean changed, int l, int t, int r, int b) {
    if (Build.VERSION.SDK_INT >= 29) {
      setSystemGestureExclusionRects(exclusionRects);
    }
    super.onLayout(changed, l, t, r, b);
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    if (!edgeTouch) return false;
    if (getHostMode() != 1) {
      boolean result = false;
      Objects.requireNonNull(host);
      // A down event flagged as touching a screen edge is refused.
      if (e.getAction() == MotionEvent.ACTION_DOWN && e.getEdgeFlags() != 0) {
        return false;
      }

      final PageAdapter adapter = (PageAdapter) host;
      if (adapter.getItemCount2() == 0) {
        // Nothing to present or scroll; nothing to touch.
        return false;
      }

      if (velocityTracker == null) {
        velocityTracker = VelocityTracker.obtain();
      }
      velocityTracker.addMovement(e);

      int action = e.getAction();

      switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
          lastMotionX = initialMotionX = e.getX();
          lastMotionY = initialMotionY = e.getY();
          activePointerId = e.getPointerId(0);
          break;
        }
        case MotionEvent.ACTION_MOVE:
          if (!pendingScroll) {
            final int pointerIndex = e.findPointerIndex(activePointerId);
            if (pointerIndex == -1) {
              resetTouch();
              break;
            }
            final float x = e.getX(pointerIndex);
            final float xDiff = Math.abs(x - lastMotionX);
            final float y = e.getY(pointerIndex);
            final float yDiff = Math.abs(y - lastMotionY);
            // A move here only needs more horizontal than vertical travel, measured from the last
            // motion point, which is looser than the twice-as-much rule used when intercepting.
            if (xDiff > touchSlop && xDiff > yDiff) {
              pendingScroll = true;
              requestDisallowIntercept(true);
              lastMotionX =
                  x - initialMotionX > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop;
              lastMotionY = y;
              setScrollState(1);
              // The parent is also told directly not to intercept for the rest of the gesture.
              ViewParent parent = getParent();
              if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
              }
            }
          }
          // Not else! Note that pendingScroll may change during the block above.
          if (pendingScroll) {
            // Scroll to follow the motion event
            final int activePointerIndex = e.findPointerIndex(activePointerId);
            // getX rejects an index of -1, which findPointerIndex gives when the active pointer is
            // missing; the catch drops just that one move.
            try {
              final float x = e.getX(activePointerIndex);
              dragBy(x);
            } catch (IllegalArgumentException ex) {
              ex.printStackTrace();
            }
          }
          break;
        case MotionEvent.ACTION_UP:
          if (pendingScroll) {
            final VelocityTracker velocityTracker = this.velocityTracker;
            // Velocity is in pixels per second (1000 ms units), capped at maximumFlingVelocity.
            velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
            int initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);

            final int width = getItemWidth();
            final int scrollOffset = scroller.horizontalScroller.current;
            final int currentItem = getCurrentItem();
            // pageOffset is the distance from the scroll that centres currentItem, in item widths:
            // with width 800, a surface 1000 wide, currentItem 2 and scroll 1900, the centred
            // scroll is 1600 - 100 = 1500 and the offset is 0.5.
            final float pageOffset =
                (float) (scrollOffset - ((currentItem * width) - (surface.getWidth()
                    - width) / 2)) / width;
            final int activePointerIndex = e.findPointerIndex(activePointerId);
            final float x = e.getX(activePointerIndex);
            final int totalDelta = (int) (x - initialMotionX);

            int nextPage;

            // A fling needs the total finger travel above minimumFlingVelocity and the speed above
            // flingThreshold; a positive velocity, with the finger moving right, goes back one
            // item.
            if (Math.abs(totalDelta) > minimumFlingVelocity
                && Math.abs(initialVelocity) > flingThreshold) {
              nextPage = initialVelocity > 0 ? currentItem - 1 : currentItem + 1;
            } else {
              // Otherwise the nearest page wins: Math.round(0.5) is 1, so the example above
              // settles on item 3, while an offset of -0.4 stays on item 2.
              nextPage = currentItem + Math.round(pageOffset);
            }

            startAnimatedScroll(nextPage, initialVelocity, true);
            resetTouch();
          }
          break;
        case MotionEvent.ACTION_CANCEL:
          if (pendingScroll) {
            // A cancelled drag animates back to the current item with no velocity.
            startAnimatedScroll(getCurrentItem(), 0, true);
            resetTouch();
          }
          break;
        case MotionEvent.ACTION_POINTER_DOWN: {
          // The new finger becomes the active pointer, and its x becomes the reference for later
          // moves.
          final int index = e.getActionIndex();
          final float x = e.getX(index);
          lastMotionX = x;
          activePointerId = e.getPointerId(index);
          break;
        }
        case MotionEvent.ACTION_POINTER_UP:
          handlePointerUp(e);
          // After handlePointerUp, the x of whichever pointer activePointerId now names becomes
          // the reference.
          lastMotionX = e.getX(e.findPointerIndex(activePointerId));
          break;
      }

      // Every event that reaches here is consumed, even one that changes nothing.
      result = true;

      return result;
    } else {
      // Host mode 1 hands the gesture to the GestureHandler, which fills in scrollDirection and
      // flung.
      boolean event = gestureDetector.onTouchEvent(e);
      // A release without a fling settles by hand: horizontally on the item under the viewport
      // centre at velocity 300 * 0.04 = 12, vertically by flinging touchedItem back to offset 0.
      if (e.getAction() == MotionEvent.ACTION_UP && !flung) {
        if (scrollDirection == 0) {
          int distance = getCurrentScrollX();
          int target = getPositionForScroll(getViewAreaWidth() / 2 + distance);
          setCurrentItemInternal(target, 300 * 0.04f,
              true, false);
        } else if (scrollDirection == 1) {
          scroller.fling(touchedItem, 0, 300);
        }
      }
      return event;
    }
  }
}
