/*
 * Enlarges a view's tappable area by a pixel margin on every side by installing a TouchDelegate on
 * another view; it is a Runnable so it can run after layout, once the hit rect is known.
 */
package app.ui.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class ExpandTouchAreaTask implements Runnable {

    public final View delegateView;
    public final int padding;
    public final View target;

    public ExpandTouchAreaTask(View targetView, int padding, View delegateView) {
        this.target = targetView;
        this.padding = padding;
        this.delegateView = delegateView;
    }

    @Override
    public void run() {
        Rect rect = new Rect();
        // getHitRect gives bounds in the parent's coordinates, so delegateView should be the
        // target's parent; a padding of 10 widens a 40px target to 60px.
        target.getHitRect(rect);
        rect.left -= padding;
        rect.top -= padding;
        rect.right += padding;
        rect.bottom += padding;
        TouchDelegate delegate = new TouchDelegate(rect, target);
        delegateView.setTouchDelegate(delegate);
    }
}
