/*
 * Chainable setters over one view and the layout params it was given: the constructor attaches the
 * params to the view and records in flags what they support. Margin setters act only on
 * MarginLayoutParams and the rule setters only on RelativeLayout params. For any other params type
 * they change nothing and return this, so a chain never has to check the params type. Padding and
 * visibility setters act on the view directly.
 */
package l.c.e.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LayoutParamsHelper<T extends View> {
	
	// flag bits accepted by addAnchorRules and addAlignRules
	public final static int[] RULES = new int[]{
		1,
		2,
		4,
		8,
		16,
		32,
		64,
		128,
		256
	};
	
	public interface OnApply<V> {
		void onApply(final V view);
	}
	
	public final ViewGroup.LayoutParams layoutParams;
	public final T view;
	// bit 1: margin params, bit 2: relative layout params
	public int flags;
	
	public LayoutParamsHelper(final T view, final ViewGroup.LayoutParams layoutParams) {
		this.view = view;
		this.layoutParams = layoutParams;
		if(layoutParams instanceof RelativeLayout.LayoutParams) {
			flags |= 2;
		}
		// Bit 1 is set only for MarginLayoutParams, so margin setters do nothing for other
		// params types.
		if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
			flags |= 1;
		}
		this.view.setLayoutParams(layoutParams);
	}
	
	/**
	 * The flags argument shadows the field, which only gates the call. Bits 1, 2, 4, 8, 16, 32,
	 * 64, 128 and 256 relate the view to viewId as align start, end of, start of, align end, align
	 * top, below, above, align bottom and align baseline; 34 = 32 | 2 gives below and end of.
	 */
	public LayoutParamsHelper<T> addAnchorRules(final int flags, final int viewId) {
		if((this.flags & 2) != 2) return this;
		final RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)layoutParams;
		for(int rule : RULES) {
			if((flags & rule) != rule) continue;
			switch(rule) {
			case 1:
				relativeParams.addRule(RelativeLayout.ALIGN_START, viewId);
				break;
			case 2:
				relativeParams.addRule(RelativeLayout.END_OF, viewId);
				break;
			case 4:
				relativeParams.addRule(RelativeLayout.START_OF, viewId);
				break;
			case 8:
				relativeParams.addRule(RelativeLayout.ALIGN_END, viewId);
				break;
			case 16:
				relativeParams.addRule(RelativeLayout.ALIGN_TOP, viewId);
				break;
			case 32:
				relativeParams.addRule(RelativeLayout.BELOW, viewId);
				break;
			case 64:
				relativeParams.addRule(RelativeLayout.ABOVE, viewId);
				break;
			case 128:
				relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, viewId);
				break;
			case 256:
				relativeParams.addRule(RelativeLayout.ALIGN_BASELINE, viewId);
				break;
			}
		}
		return this;
	}
	
	// also applies the same value as end margin
	public LayoutParamsHelper<T> setStartMargin(int margin) {
		if((flags & 1) == 1) {
			((ViewGroup.MarginLayoutParams)layoutParams).setMarginStart(margin);
		}
		// Because of this call, a different end value needs setEndMargin after setStartMargin.
		setEndMargin(margin);
		return this;
	}
	
	/**
	 * Only bits 1, 8, 16 and 128 apply, as parent start, end, top and bottom; 129 aligns to the
	 * parent's start and bottom, and other bits are ignored.
	 */
	public LayoutParamsHelper<T> addAlignRules(final int flags) {
		if((this.flags & 2) != 2) return this;
		final RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)layoutParams;
		for(int rule : RULES) {
			if((flags & rule) != rule) continue;
			switch(rule) {
			case 1:
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
				break;
			case 8:
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
				break;
			case 16:
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case 128:
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			}
		}
		return this;
	}

	public LayoutParamsHelper<T> setBottomMargin(int margin) {
		if((flags & 1) != 1) return this;
		((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = margin;
		return this;
	}
	
	public LayoutParamsHelper<T> setEndMargin(int margin) {
		if((flags & 1) != 1)  return this;
		((ViewGroup.MarginLayoutParams)layoutParams).setMarginEnd(margin);
		return this;
	}

	/**
	 * Only LinearLayout and FrameLayout params carry gravity; other params are left as they are.
	 */
	public LayoutParamsHelper<T> setGravity(int gravity) {
		if(layoutParams instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams)layoutParams).gravity = gravity;
		} else if(layoutParams instanceof FrameLayout.LayoutParams) {
			timber.log.Timber.d("set layout gravity: %d", new Object[]{gravity});
			((FrameLayout.LayoutParams)layoutParams).gravity = gravity;
		}
		return this;
	}
	
	/**
	 * Relative padding puts the value on start and end under either layout direction; top and
	 * bottom are kept.
	 */
	public LayoutParamsHelper<T> setHorizontalPadding(int padding) {
		view.setPaddingRelative(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
		return this;
	}

	public LayoutParamsHelper<T> setTopMargin(int margin) {
		if((flags & 1) != 1) return this;
		((ViewGroup.MarginLayoutParams)layoutParams).topMargin = margin;
		return this;
	}

	/**
	 * Top and bottom get the value; start and end are kept.
	 */
	public LayoutParamsHelper<T> setVerticalPadding(int padding) {
		view.setPaddingRelative(view.getPaddingStart(), padding, view.getPaddingEnd(), padding);
		return this;
	}

	public LayoutParamsHelper<T> setVisibility(int visibility) {
		view.setVisibility(visibility);
		return this;
	}

	/** Relative start padding; the other sides are kept. */
	public LayoutParamsHelper<T> setPaddingStart(int padding) {
		view.setPaddingRelative(padding, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
		return this;
	}
}
