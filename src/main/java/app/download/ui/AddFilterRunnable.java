/*
 * Runnable that adds one filter string to the fragment's FilterController when run;
 * FilterListFragment queues it in the background.
 */
package app.download.ui;

public class AddFilterRunnable implements Runnable {
  public final FilterListFragment fragment;
  public final String filter;

  public AddFilterRunnable(FilterListFragment fragment, String filter) {
    this.fragment = fragment;
    this.filter = filter;
  }

  @Override
  public final void run() {
    FilterListFragment fragment = this.fragment;
    String filter = this.filter;

    fragment.adBlockSettings.addFilter(filter);
  }
}
