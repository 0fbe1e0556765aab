/*
 * Collects view settings in a ViewState and writes them to the wrapped view in build(). The
 * setters store sizes already converted to pixels. build() fills MarginLayoutParams with size and
 * margins, sets id, background and padding, attaches the params, then calls the state's listener.
 */
package l.c.e.layout;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

public class ViewBuilder<T extends View> implements LayoutBuilder<T> {
	
	public ViewState state;
	
	/** The same ViewState as state, under the names other callers use. */
	public ViewState params, spec, config, layout;

	public ViewBuilder(T view) {
		state = new ViewState(view);
		params = spec = config = layout = state;
	}
	
	/**
	 * Converts only positive sizes, so 0 and the negative WRAP_CONTENT and MATCH_PARENT constants
	 * pass through unchanged. Unit 0 is TypedValue.COMPLEX_UNIT_PX, which keeps the number; with
	 * COMPLEX_UNIT_DIP and density 2, 16 becomes 32.
	 */
	public final int toPixels(final int size, final int unit) {
		return size > 0 ? (int) TypedValue.applyDimension(unit, size, state.view.getContext().getResources().getDisplayMetrics()) : size;
	}
	
	public LayoutBuilder<T> setBackground(final Drawable background) {
		state.hasBackground = true;
		state.background = background;
		return this;
	}
	
	// Builds a view.
	@SuppressWarnings("unchecked")
	public T build() {
		
		Objects.requireNonNull(state.view.getContext(), "View context can not be null");
		
		// Existing params must be MarginLayoutParams or the cast throws; width and height are
		// overwritten on every build.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) state.view.getLayoutParams();
		
		if(params == null) {
			params = new ViewGroup.MarginLayoutParams(state.width, state.height);
		} else {
			params.width = state.width;
			params.height = state.height;
		}
		
		// margins[0] and margins[2] become the left and right margins.
		params.setMargins(
			state.margins[0], 
			state.margins[1], 
			state.margins[2], 
			state.margins[3]);
		
		// Always written, so a builder whose id was never set gives the view NO_ID.
		state.view.setId(state.id);
		
		if(state.hasBackground) {
			if(state.background != null) {
				state.view.setBackground(state.background);
			}
			// Only reached when hasBackground is set; a nonzero color is applied after the
			// drawable and replaces it, and 0 means no color.
			if(state.backgroundColor != 0) {
				state.view.setBackgroundColor(state.backgroundColor);
			}
		}
		
		state.view.setPadding(state.padding[0], state.padding[1], state.padding[2], state.padding[3]);
		
		state.view.setLayoutParams(params);
		
		// Runs last, so the listener sees the finished view.
		if(state.listener != null) {
			state.listener.onBuilt((T) state.view);
		}
		
		return (T) state.view;
	}
	
	public LayoutBuilder<T> setHeight(int px) {
		state.height = toPixels(px, 0);
		return this;
	}
	
	public LayoutBuilder<T> setHeightWithUnit(int size, int unit) {
		state.height = toPixels(size, unit);
		return this;
	}
	
	public LayoutBuilder<T> setMargins(int start, int top, int end, int bottom, int unit) {
		state.margins[0] = toPixels(start, unit);
		state.margins[1] = toPixels(top, unit);
		state.margins[2] = toPixels(end, unit);
		state.margins[3] = toPixels(bottom, unit);
		return this;
	}
	
	public LayoutBuilder<T> setPaddingAll(int size, int unit) {
		setPadding(size, size, size, size, unit);
		return this;
	}
	
	public LayoutBuilder<T> setPadding(int start, int top, int end, int bottom, int unit) {
		state.padding[0] = toPixels(start, unit);
		state.padding[1] = toPixels(top, unit);
		state.padding[2] = toPixels(end, unit);
		state.padding[3] = toPixels(bottom, unit);
		return this;
	}
	
	public LayoutBuilder<T> setWidth(int px) {
		state.width = toPixels(px, 0);
		return this;
	}

	public LayoutBuilder<T> setWidthWithUnit(int size, int unit) {
		state.width = toPixels(size, unit);
		return this;
	}

	public LayoutBuilder<T> setSize(final int width, final int height) {
		state.width = toPixels(width, 0);
		state.height = toPixels(height, 0);
		return this;
	}
	
	public class ViewState {
		public final View view;
		public int id = View.NO_ID;
		/**
		 * Both arrays are ordered start, top, end, bottom, as the setters fill them.
		 */
		public int[] padding = new int[4];
		public int[] margins = new int[4];
		
		public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		public boolean hasBackground = false;
		public int backgroundColor = 0;
		public Drawable background = null;
		
		public LayoutBuilder.Listener<T> listener;
		
		public ViewState(final View view) {
			this.view = view;
		}
	}

	public LayoutBuilder<T> setHeight(int size, int unit) {
		return setHeightWithUnit(size, unit);
	}

	public LayoutBuilder<T> size(int width, int height) {
		return setSize(width, height);
	}

	public LayoutBuilder<T> width(int px) {
		return setWidth(px);
	}

	public LayoutBuilder<T> height(int px) {
		return setHeight(px);
	}
}
