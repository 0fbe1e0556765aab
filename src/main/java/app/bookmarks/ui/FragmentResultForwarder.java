package app.bookmarks.ui;

import android.os.Bundle;

/**
 * Fragment result listener that passes on the captured activity and the request key, ignoring the
 * result bundle.
 */
class FragmentResultForwarder implements c.i.b.n0 {

  private final c.i.b.x activity;
  private final BookmarksFragment fragment;

  FragmentResultForwarder(BookmarksFragment f, c.i.b.x activity2) {
    fragment = f;
    activity = activity2;
  }

  @Override
  public final void a(String requestKey, Bundle result) {
    fragment.refreshWithResult(activity, requestKey);
  }
}
