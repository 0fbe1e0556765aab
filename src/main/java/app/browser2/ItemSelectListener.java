/*
 * Adapter click listener that forwards the clicked row index to BrowserFragment.onItemSelected,
 * together with the list, position and labels captured at construction.
 */
package app.browser2;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public class ItemSelectListener implements AdapterView.OnItemClickListener {
	public final BrowserFragment browser;
	public final String[] labels;
	public final List items;
	public final int position;
	public ItemSelectListener(BrowserFragment browser, List items, int position, String[] labels) {
		this.browser = browser;
		this.items = items;
		this.position = position;
		this.labels = labels;
	}
	@Override
	public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
		browser.onItemSelected(items, position, labels, i);
	}
}
