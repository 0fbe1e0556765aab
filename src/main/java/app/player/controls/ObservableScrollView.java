/*
 * Reports every scroll position change through a cast: ScrollListener is an empty marker, and
 * onScrollChanged treats the listener as a ListenerHolder and calls its fragment's
 * onContentScrolled.
 */
package app.player.controls;

import android.content.Context;
import android.widget.ScrollView;

import app.settings.ListenerHolder;

public class ObservableScrollView extends ScrollView {
	
	// scroll events are dispatched through ListenerHolder
	public interface ScrollListener {
	}
	
	public ScrollListener scrollListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// call implementation
		if(scrollListener != null) {
			((ListenerHolder)scrollListener).fragment.onContentScrolled(this);
		}
	}
	
	public void setScrollViewListener(ScrollListener listener) {
		scrollListener = listener;
	}
	
}
