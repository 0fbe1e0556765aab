package app.bookmarks.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

/**
 * Fragment result listener that passes on the captured host fragment and the request key, ignoring the
 * result bundle.
 */
class FragmentResultForwarder implements FragmentResultListener {

  private final Fragment host;
  private final BookmarksFragment fragment;

  FragmentResultForwarder(BookmarksFragment fragment, Fragment host) {
    this.fragment = fragment;
    this.host = host;
  }

  @Override
  public final void onFragmentResult(String requestKey, Bundle result) {
    fragment.refreshWithResult(host, requestKey);
  }
}
