/*
 * setFilters builds one RadioButton per Filter, using the filter id as the button id and keeping
 * the filters in the same order. When the checked button changes, CheckChangeListener calls
 * selectFilter. selectFilter looks up the button and the Filter that share that id and hands both
 * to checkListener; without a listener nothing happens.
 */
package app.player.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import pridelin.blink.R;

/**
 * Horizontal group of radio buttons, one per filter.
 */
public class FilterGroup extends RadioGroup {

	public interface OnFilterCheckListener {
		void onFilterChecked(final View v, final Filter filter);
	}
	
	public static class Filter {
		public final int id;
		public final String label;
		
		public Filter(int _id, String _label) {
			id = _id;
			label = _label;
		}
	}
	
	public OnFilterCheckListener checkListener;
	
	/**
	 * Filled by setFilters; selectFilter takes the first match by id, so duplicate ids resolve to
	 * the earlier filter.
	 */
	public final List<Filter> filters = new ArrayList<>();
	
	public FilterGroup(final Context context) {
		super(context, null);
		setOrientation(LinearLayout.HORIZONTAL);
		setOnCheckedChangeListener(new CheckChangeListener(this));
	}

	/**
	 * An id with no matching button or filter, such as the -1 a RadioGroup reports when its check
	 * is cleared, is ignored.
	 */
	public void selectFilter(int id) {
		if(checkListener == null) return;
		final RadioButton v = findViewById(id);
		Filter selectedFilter = null;
		for(Filter filter : filters) {
			if(id == filter.id) {
				selectedFilter = filter;
				break;
			}
		}
		if(v == null || selectedFilter == null) return;
		checkListener.onFilterChecked(v, selectedFilter);
	}
	
	public void setFilters(final List<Filter> filters) {
		// Rebuilding removes every child, including views added outside this method.
		if(this.filters.size() > 0) {
			this.filters.clear();
			removeAllViews();
		}
		for(Filter filter : filters) {
			// A null entry ends the loop, so filters after it get no button: for A, null, B only A
			// is added.
			if(filter == null) break;
			final RadioButton button = new RadioButton(getContext());
			button.setId(filter.id);
			button.setText(filter.label);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getPixelSize(getContext(), R.dimen.a5));
			button.setSingleLine(true);
			button.setMaxLines(1);
			// Enabled and checked buttons use the highlight color; the empty state set gives every
			// other state the theme text color.
			button.setTextColor(new ColorStateList(
				new int[][] { new int[] {
					android.R.attr.state_enabled,
					android.R.attr.state_checked
				}, new int[0] }, new int[] {
				ContextCompat.getColor(getContext(), R.color.v),
				AppUtils.resolveThemeAttr(getContext(), R.attr.a4) }));
			// custom radio button styling
			// try to remove the default drawable
			button.setButtonDrawable(null);
			final int padding = AppUtils.dpToPxOrZero(getContext(), 8F);
			button.setPadding(padding, 0, padding, 0);
			button.setMinWidth(AppUtils.dpToPxOrZero(getContext(), 48F));
			button.setMinHeight(AppUtils.dpToPxOrZero(getContext(), 28F));
			button.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 4dp on each side, so neighbouring buttons sit 8dp apart.
			params.leftMargin = AppUtils.dpToPxOrZero(getContext(), 4F);
			params.rightMargin = AppUtils.dpToPxOrZero(getContext(), 4F);
			params.topMargin = AppUtils.dpToPxOrZero(getContext(), 4F);
			params.bottomMargin = AppUtils.dpToPxOrZero(getContext(), 4F);
			button.setLayoutParams(params);
			addView(button);
			this.filters.add(filter);
		}
	}
	
	public void setOnFilterCheckListener(OnFilterCheckListener listener) {
		checkListener = listener;
	}
	
}
