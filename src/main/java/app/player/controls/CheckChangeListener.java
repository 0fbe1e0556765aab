/*
 * Bridges RadioGroup check events to FilterGroup.selectFilter, which maps the checked button id to
 * a Filter and notifies that group's listener.
 */
package app.player.controls;

import android.widget.RadioGroup;

public class CheckChangeListener implements RadioGroup.OnCheckedChangeListener {
	
	public final FilterGroup owner;
	
	public CheckChangeListener(final FilterGroup filterGroup) {
		owner = filterGroup;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		owner.selectFilter(checkedId);
	}
}
