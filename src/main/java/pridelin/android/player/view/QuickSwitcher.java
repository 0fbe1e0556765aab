/*
 * Linear layout whose switching behaviour lives in a SwitcherView, built at inflation with this
 * layout as its host; getQuickSwitcherFunction exposes it.
 */
package pridelin.android.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.player.control.SwitcherView;

/**
 * 视频快捷开关
 */
public class QuickSwitcher extends LinearLayout {

    public SwitcherView quickSwitcherFunction;

    public QuickSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made once per view, in the constructor.
        quickSwitcherFunction = new SwitcherView(context, this);
    }

    public SwitcherView getQuickSwitcherFunction() {
        return quickSwitcherFunction;
    }
}
