/*
 * Frame layout that hands its behaviour to a MediaController2, made at inflation with this view as
 * its host.
 */
package pridelin.android.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.player.control.MediaController2;

/**
 * 播放控制器
 */
public class MediaController extends FrameLayout {

    public MediaController2 function;

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before the constructor returns.
        function = new MediaController2(context, this);
    }

    public MediaController2 getFunction() {
        return function;
    }
}
