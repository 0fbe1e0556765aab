/*
 * Touch listener whose onTouch returns true for every event, so the view it is set on never
 * handles touches itself.
 */
package app.home;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {
    public static final NoOpTouchListener INSTANCE = new NoOpTouchListener();

    @Override
    public final boolean onTouch(final View v, final MotionEvent ev) {
        // 消费触摸事件
        return true;
    }
}
