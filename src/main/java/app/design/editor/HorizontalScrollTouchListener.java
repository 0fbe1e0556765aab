/*
 * Touch listener for a view that scrolls horizontally inside a parent that also takes gestures. On
 * ACTION_DOWN the parent is told not to intercept while the view can still scroll left, and
 * ACTION_UP releases that hold.
 */
package app.design.editor;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class HorizontalScrollTouchListener implements View.OnTouchListener {

	public static final HorizontalScrollTouchListener INSTANCE = new HorizontalScrollTouchListener();

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			ViewParent parent = view.getParent();
			boolean canScroll = view.canScrollHorizontally(-1);
			parent.requestDisallowInterceptTouchEvent(canScroll);
		} else if (action == MotionEvent.ACTION_UP) {
			ViewParent parent = view.getParent();
			parent.requestDisallowInterceptTouchEvent(false);
		}
		// Returning false does not consume the event, so the view still handles the touch itself.
		return false;
	}
}
