package app.pageinfo;

import android.widget.LinearLayout;

import l.c.e.layout.LayoutBuilder;

public final class OrientationSetter implements LayoutBuilder.Listener {
    public static final OrientationSetter INSTANCE = new OrientationSetter();

    @Override
    public final void onBuilt(Object obj) {
        // Only LinearLayouts are changed; 1 is VERTICAL.
        if (obj instanceof LinearLayout) {
            ((LinearLayout) obj).setOrientation(1);
        }
    }
}
