/*
 * Reacts to a tap in the browser-package list of one settings row using the presenter's
 * browserPackages table. Row 0 of that table holds the stored values and row 1 the shown labels,
 * both indexed by the tapped position.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import settings.list.SettingItem;

// Applies the chosen package option and remembers its index.
public class OptionClickListener implements AdapterView.OnItemClickListener {

	public final GeneralSettingsPresenter host;
	public final SettingItem item;
	public final int position;
	
	public OptionClickListener(GeneralSettingsPresenter host, SettingItem item, int position) {
		super();
		this.host = host;
		this.item = item;
		this.position = position;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		final GeneralSettingsPresenter host = this.host;
		final SettingItem item = this.item;
		final int index = this.position;
		
		host.getSettings().setBrowserPackage(
				host.browserPackages[0][position]);
		item.description = host.browserPackages[1][position];
		host.notifyItemChanged(index);
		// This is recorded after the redraw request, so it tracks the last saved package.
		host.browserPackageIndex = position;
	}

}
