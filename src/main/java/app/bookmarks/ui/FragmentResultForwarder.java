package app.bookmarks.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

/**
 * Fragment result listener that passes on the captured activity and the request key, ignoring the
 * result bundle.
 */
class FragmentResultForwarder implements FragmentResultListener {

  private final Fragment activity;
  private final BookmarksFragment fragment;

  FragmentResultForwarder(BookmarksFragment f, Fragment activity2) {
    fragment = f;
    activity = activity2;
  }

  @Override
  public final void onFragmentResult(String requestKey, Bundle result) {
    fragment.refreshWithResult(activity, requestKey);
  }
}
