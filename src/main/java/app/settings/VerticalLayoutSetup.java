/*
 * Stateless build hook with one shared instance that sets a newly built LinearLayout to vertical
 * orientation.
 */
package app.settings;

import android.widget.LinearLayout;

import l.c.e.layout.LayoutBuilder;

public final class VerticalLayoutSetup implements LayoutBuilder.Listener<LinearLayout> {
    public static final VerticalLayoutSetup INSTANCE = new VerticalLayoutSetup();

    @Override
    public final void onBuilt(final LinearLayout of) {
        of.setOrientation(LinearLayout.VERTICAL);
    }
}
