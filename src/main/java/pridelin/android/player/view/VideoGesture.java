/*
 * Frame layout whose gesture handling lives in a GestureController; on detach it resets brightness
 * state before the normal detach work.
 */
package pridelin.android.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.player.control.GestureController;

public class VideoGesture extends FrameLayout {

    public GestureController function;

    public VideoGesture(Context context, AttributeSet attrs) {
        super(context, attrs);
        function = new GestureController(context, this);
    }


    public GestureController getFunction() {
        return function;
    }

    @Override
    public void onDetachedFromWindow() {
        // Both the window setting and the stored start value go to -1f before super runs.
        function.setWindowBrightness(-1f);
        function.startBrightness = -1f;

        super.onDetachedFromWindow();
    }
}
