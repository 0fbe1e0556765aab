package app.settings;

import android.widget.LinearLayout;

import l.c.e.layout.LayoutBuilder;

/**
 * Shared stateless listener. 1 is LinearLayout.VERTICAL, and the cast requires a LinearLayout.
 */
public final class VerticalOrientationSetter implements LayoutBuilder.Listener
{
    public static final VerticalOrientationSetter VERTICAL = new VerticalOrientationSetter();

    @Override
    public final void onBuilt(Object o) {
        ((LinearLayout)o).setOrientation(1);
    }
}
