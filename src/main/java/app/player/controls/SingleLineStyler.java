/*
 * Shared LayoutBuilder listener that caps a built view at one line with centered text; the built
 * object must be a TextView, or the cast throws.
 */
package app.player.controls;

import android.view.Gravity;
import android.widget.TextView;

import l.c.e.layout.LayoutBuilder;

public final class SingleLineStyler implements LayoutBuilder.Listener {
	
	public final static SingleLineStyler INSTANCE = new SingleLineStyler();

	@Override
	public final void onBuilt(final Object v) {
		final TextView view = (TextView)v;
		view.setMaxLines(1);
		view.setGravity(Gravity.CENTER);
	}
	
}
