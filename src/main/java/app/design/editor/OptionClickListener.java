/*
 * Forwards the index tapped in the logo type single-choice dialog to
 * StyleOptionsFragment.onOptionSelected, which reads it as a position in R.array.h.
 */
package app.design.editor;

import android.view.View;
import android.widget.AdapterView;

public class OptionClickListener implements AdapterView.OnItemClickListener {

	public final StyleOptionsFragment fragment;

	public OptionClickListener(StyleOptionsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StyleOptionsFragment listener = fragment;
		listener.onOptionSelected(position);
	}
}
