/*
 * Stateless build hook, shared as one instance, that makes a freshly built LinearLayout stack its
 * children vertically.
 */
package app.settings;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import l.c.e.layout.LayoutBuilder;

public final class VerticalContainerSetup implements LayoutBuilder.Listener<LinearLayout> {
    public static final VerticalContainerSetup INSTANCE = new VerticalContainerSetup();

    @Override
    public final void onBuilt(@NonNull final LinearLayout of) {
        of.setOrientation(LinearLayout.VERTICAL);
    }
}
