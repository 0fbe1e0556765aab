/*
 * Handles the string RemoteFetcher returns for a CloudFragment. An empty string only shows the
 * R.string.ct message, while any other string shows R.string.ni and starts a SyncRunnable with
 * that string on a background thread. Both dialogs use the R.string.qx title and have no listener.
 */
package app.settings;

import java.util.Objects;

import app.util.AppUtils;
import app.util2.BrowserUtils;
import app.util2.RemoteFetcher;
import pridelin.blink.R;

public class DomainNameCallback implements RemoteFetcher.ResultCallback {
   public final CloudFragment owner;

   public DomainNameCallback(CloudFragment cloudFragment) {
      this.owner = cloudFragment;
   }

   @Override // app.util2.RemoteFetcher.ResultCallback
   public final void onResult(String str) {
      CloudFragment cloudFragment = this.owner;
      Objects.requireNonNull(cloudFragment);
      // A null string fails here, so only a non-null, non-empty result reaches the sync.
      if (str.isEmpty()) {
         AppUtils.showPlainConfirmDialog(cloudFragment.requireActivity(),
               cloudFragment.getResources().getString(R.string.qx),
               cloudFragment.getResources().getString(R.string.ct), null);
         return;
      }
      AppUtils.showPlainConfirmDialog(cloudFragment.requireActivity(), cloudFragment.getString(R.string.qx),
            cloudFragment.getResources().getString(R.string.ni), null);
      BrowserUtils.runInBackground(new SyncRunnable(cloudFragment, str));
   }
}
