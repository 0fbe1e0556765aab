/*
 * Singleton LayoutBuilder listener that turns every built LinearLayout vertical and leaves every
 * other built object unchanged.
 */
package app.pageinfo;

import android.widget.LinearLayout;

import l.c.e.layout.LayoutBuilder;

public final class OrientationSetter implements LayoutBuilder.Listener {
    public static final OrientationSetter INSTANCE = new OrientationSetter();

    @Override
    public final void onBuilt(Object view) {
        // Only LinearLayouts are changed.
        if (view instanceof LinearLayout) {
            ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
        }
    }
}
