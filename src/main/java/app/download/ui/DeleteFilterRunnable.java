/*
 * Runnable that removes one filter string from the fragment's FilterController when run;
 * FilterListFragment queues it in the background after dropping the line from its list.
 */
package app.download.ui;

public class DeleteFilterRunnable implements Runnable {
  public final FilterListFragment fragment;
  public final String filter;

  public DeleteFilterRunnable(FilterListFragment fragment, String filter) {
    this.fragment = fragment;
    this.filter = filter;
  }

  @Override
  public final void run() {
    FilterListFragment fragment = this.fragment;
    String filter = this.filter;

    fragment.adBlockSettings.removeFilter(filter);
  }
}
