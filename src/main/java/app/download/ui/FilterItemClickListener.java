/*
 * Forwards a choice from the long-press options dialog to FilterListFragment.onItemOptionSelected.
 * It pairs the chosen option index with the row position captured when the dialog was opened.
 */
package app.download.ui;

import android.view.View;
import android.widget.AdapterView;

public class FilterItemClickListener implements AdapterView.OnItemClickListener {
  public final FilterListFragment fragment;
  public final int position;

  public FilterItemClickListener(FilterListFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int option, long id) {
    fragment.onItemOptionSelected(position, option);
  }
}
