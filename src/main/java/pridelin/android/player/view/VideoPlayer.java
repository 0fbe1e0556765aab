/*
 * Relative layout that hosts a PlayerController and, when removed from the window, tells it to
 * release casting before the normal detach work.
 */
package pridelin.android.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.player.control.PlayerController;

public class VideoPlayer extends RelativeLayout {

    public PlayerController function;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        function = new PlayerController(context, this);
    }

    public PlayerController getFunction() {
        return function;
    }


    @Override
    public void onDetachedFromWindow() {
        // Called on every detach, not only when playback ends.
        function.releaseCast();
        super.onDetachedFromWindow();
    }
}
