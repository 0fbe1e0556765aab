/*
 * LayoutBuilder callback that switches the built layout to vertical orientation, so its children
 * are stacked top to bottom.
 */
package app.settings;

import android.widget.LinearLayout;

import l.c.e.layout.LayoutBuilder;

/**
 * Shared stateless listener. The cast requires a LinearLayout.
 */
public final class VerticalOrientationSetter implements LayoutBuilder.Listener
{
    public static final VerticalOrientationSetter VERTICAL = new VerticalOrientationSetter();

    @Override
    public final void onBuilt(Object o) {
        ((LinearLayout)o).setOrientation(LinearLayout.VERTICAL);
    }
}
