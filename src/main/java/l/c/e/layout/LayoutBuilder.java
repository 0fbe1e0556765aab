package l.c.e.layout;

import android.view.View;

/**
 * Builder for views of type T. Listener hooks into the end of building.
 */
public interface LayoutBuilder<T extends View> {
	
	/**
	 * Callback invoked once a view has been built.
	 */
	public interface Listener<V> {
		/**
		 * Called with the view after its layout settings were applied.
		 * @param view the built view.
		 */
		void onBuilt(final V view);
	}
	
}
