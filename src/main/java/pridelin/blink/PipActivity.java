/*
 * Runs a picture-in-picture player screen: a bare container that, on each resume, holds the shared
 * PlayerFragment and puts it in picture-in-picture mode.
 */
package pridelin.blink;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.pageinfo.PlayerFragment;

public class PipActivity extends FragmentActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final FrameLayout contentLayout = new FrameLayout(this);
    contentLayout.setId(R.id.pip_fragment_container);
    contentLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    setContentView(contentLayout);
  }

  @Override
  public void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The player fragment is a static shared instance, created here only if none exists yet.
    if (PlayerFragment.instance == null) {
      PlayerFragment.instance = new PlayerFragment();
    }
    final PlayerFragment fragment = PlayerFragment.instance;
    final FragmentManager manager = getSupportFragmentManager();
    final String tag = PlayerFragment.TAG;
    // The fragment is added only when none with the tag exists, so resuming again does not add it
    // a second time.
    if (manager.findFragmentByTag(tag) == null) {
      final FragmentTransaction transaction = manager.beginTransaction();
      transaction.setReorderingAllowed(true);
      transaction.add(R.id.pip_fragment_container, fragment, tag);
      transaction.commit();
    }
    // Called on every resume, even when the fragment was already attached.
    fragment.enterPictureInPicture();
  }
}
