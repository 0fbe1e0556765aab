/*
 * Click listener that calls FilterListFragment.openHelp; the reset dialog uses it for its neutral
 * button.
 */
package app.download.ui;

import android.view.View;

public class HelpClickListener implements View.OnClickListener {
  public final FilterListFragment fragment;

  public HelpClickListener(FilterListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    fragment.openHelp();
  }
}
