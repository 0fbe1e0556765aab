/*
 * Stacks an optional header above a single content child. As a nested-scrolling parent, it scrolls
 * itself by up to the header's height before the scrolling child moves, so the header slides out
 * of view. onMeasure records headerHeight, onLayout pushes the content down by that amount, and
 * consumeScroll uses it as the upper bound of getScrollY(). When the header is sticky,
 * onStopNestedScroll animates a half-hidden header to fully shown or fully hidden, and
 * onNestedScrollAccepted cancels that animation when a new gesture begins.
 */
package pridelin.blink.support.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.theme.ThemeAttrs;

public class DecorationLayout extends FrameLayout implements NestedScrollingParent3 {

  /**
   * Used by onFinishInflate to inflate the header resource with this layout as the parent for
   * layout params, without attaching it.
   */
  public final LayoutInflater inflater;
  public View headerView;
  public View contentView;

  /**
   * Header's measured height plus its vertical margins, set in onMeasure, or 0 with no header; it
   * is also the largest scrollY this layout takes.
   */
  public int headerHeight;
  /**
   * -1 means no header resource; it is reset to -1 once a header view is set directly.
   */
  public int headerResId;

  public boolean stickyHeader;
  public boolean alwaysScrollable;

  /**
   * Running snap animation on scrollY, or null; it is cancelled when a new nested scroll is
   * accepted or another snap starts.
   */
  private ObjectAnimator snapAnimator;

  public DecorationLayout(Context context, AttributeSet attr) {
    super(context, attr, 0);
    inflater = LayoutInflater.from(context);

    // The header resource is read at index 0, the always-scrollable flag at index 1 and the sticky
    // flag at index 2, by position in ThemeAttrs.toolbarAttrs.
    TypedArray array = context.obtainStyledAttributes(attr, ThemeAttrs.toolbarAttrs);
    headerResId = array.getResourceId(0, -1);
    stickyHeader = array.getBoolean(2, false);
    alwaysScrollable = array.getBoolean(1, false);
    array.recycle();
  }

  public void setAlwaysScrollable(boolean enable) {
    alwaysScrollable = enable;
  }

  public void setHeaderView(View headerView) {
    // remove current header view firstly
    if (this.headerView != null) {
      removeView(this.headerView);
    }
    // contentView must be taken as child 0 before the header is inserted at index 0, after which
    // child 0 is the header.
    if (contentView == null) {
      contentView = getChildAt(0);
    }
    this.headerResId = -1;
    this.headerView = headerView;
    if (headerView == null) {
      return;
    }
    // Index 0 puts the header first in child order, so the content is drawn after it.
    addView(headerView, 0);
    requestLayout();
  }

  /**
   * Takes scroll only while the target cannot scroll further up, clamping so scrollY stays within
   * [0, headerHeight]. Example: headerHeight 120, scrollY 100, dy 50 gives dy = min(20, 50) = 20,
   * so the header takes 20 and reports it in consumed[1]. While the target can still scroll up,
   * nothing is taken, so the list returns to its top before the header comes back.
   */
  public final void consumeScroll(View target, int dy, int[] consumed) {
    if (dy == 0) {
      return;
    }
    boolean targetCanUp = target.canScrollVertically(-1);
    int traveledDiy = getScrollY();
    // scroll self first.
    if (!targetCanUp) {
      if (dy > 0) {
        dy = Math.min(headerHeight - traveledDiy, dy);
      } else {
        dy = Math.max(-traveledDiy, dy);
      }
      scrollBy(0, dy);
      consumed[1] = dy;
    }
  }

  @Override
  public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
    consumeScroll(target, dy, consumed);
  }

  @Override
  public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
    consumeScroll(target, dy, consumed);
  }

  @Override
  public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type,
      int[] consumed) {
    // Scroll the target left over, such as pulling down past the list top, is offered to the
    // header by the same rule.
    consumeScroll(target, dyUnconsumed, consumed);
  }

  /**
   * The variant without a consumed array takes no scroll.
   */
  @Override
  public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
      int type) {
  }

  @Override
  public void onNestedScrollAccepted(View child, View target, int axes, int type) {
    if (snapAnimator != null) {
      snapAnimator.cancel();
      snapAnimator = null;
    }
  }

  @Override
  public void onStopNestedScroll(View child, int type) {
    final int scrollY = getScrollY();
    // There is nothing to snap when the header is not sticky, is fully shown (0) or fully hidden
    // (headerHeight), or has no height.
    if (!stickyHeader || scrollY == 0 || scrollY == headerHeight || headerHeight == 0) {
      return;
    }
    final int midHeight = headerHeight / 2;
    // Example: headerHeight 200, scrollY 130: midHeight is 100, so endY is 200 and duration = 70 /
    // 600 * 300 + 60 = 95 ms.
    final int endY = scrollY <= midHeight ? 0 : headerHeight;
    final int duration = (int) (Math.abs(endY - scrollY) / 600.0f * 300.0f + 60.0f);
    if (snapAnimator != null) {
      snapAnimator.cancel();
    }
    // Animates from the current scrollY to endY through the scrollY property.
    snapAnimator = ObjectAnimator.ofInt(this, "scrollY", endY);
    snapAnimator.setDuration(duration);
    snapAnimator.start();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    // Child 0 at inflate time is the content, and a layout with no children throws; the header is
    // inflated afterwards so it never becomes contentView.
    if ((contentView = getChildAt(0)) == null) throw new NullPointerException("The decorationLayout has no child!");
    if (headerResId != -1) {
      View headerView = inflater.inflate(headerResId, this, false);
      setHeaderView(headerView);
    }
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // FrameLayout has just placed the children at the top; shifting the content down by
    // headerHeight stacks it under the header, so scrolling this layout hides the header.
    if (contentView != null) {
      // move content off header's height.
      contentView.offsetTopAndBottom(headerHeight);
    }
  }

  @Override
  public void onMeasure(int widthSpec, int heightSpec) {
    super.onMeasure(widthSpec, heightSpec);
    if (headerView == null) {
      headerHeight = 0;
    } else {
      FrameLayout.LayoutParams hlp = (FrameLayout.LayoutParams) headerView.getLayoutParams();
      // Margins are included so that the whole space the header occupies can be scrolled away.
      headerHeight = headerView.getMeasuredHeight() + hlp.topMargin + hlp.bottomMargin;
    }
  }

  @Override
  public boolean onStartNestedScroll(View child, View target, int axes, int type) {
    boolean scrollBothSide = ((axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0);
    // When the target cannot scroll either way and alwaysScrollable is off, a partly hidden header
    // (scrollY > 0) still accepts the gesture so it can come back; otherwise only the RecyclerView
    // case below may accept.
    if (!alwaysScrollable && !target.canScrollVertically(1) && !target.canScrollVertically(-1)) {
      if (headerHeight <= 0 || getScrollY() <= 0) {
        // target can not scroll when we can not scroll.
        if (target instanceof RecyclerView) {
          RecyclerView recycler = (RecyclerView) target;
          boolean canScroll = true;
          if (!recycler.canScrollVertically(1) && !recycler.canScrollVertically(-1)) {
            RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
              LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
              // With a LinearLayoutManager, the gesture is accepted only if the last visible
              // child's bottom lies below the height left after the header, because hiding the
              // header would then reveal it; other layout managers refuse.
              int position = linearLayoutManager.findLastVisibleItemPosition();
              View child0 = layoutManager.findViewByPosition(position);
              // children views may fill the recycler view.
              if (child0 == null || child0.getBottom() <= recycler.getHeight() - headerHeight) {
                canScroll = false;
              }
            } else {
              canScroll = false;
            }
          }
          if (canScroll) {
            return scrollBothSide;
          }
        }
        return false;
      }
    }
    // Any gesture with a vertical component is accepted.
    scrollBothSide = ((axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0);
    return scrollBothSide;
  }

  @Override
  public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
    return super.onNestedFling(target, velocityX, velocityY, consumed);
  }

  @Override
  public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
    return super.onNestedPreFling(target, velocityX, velocityY);
  }

  public void setStickyHeaderEnabled(boolean enabled) {
    this.stickyHeader = enabled;
  }
}
