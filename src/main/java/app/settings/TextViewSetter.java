/*
 * Shared stateless LayoutBuilder callback that sets the built view's text to string q2. The built
 * object must be a TextView, or the cast fails.
 */
package app.settings;

import android.widget.TextView;

import pridelin.blink.R;

import l.c.e.layout.LayoutBuilder;

public final class TextViewSetter implements LayoutBuilder.Listener
{
    public static final TextViewSetter TEXT_SETTER = new TextViewSetter();

    @Override
    public final void onBuilt(Object o1) {
        ((TextView)o1).setText(R.string.q2);
    }
}
