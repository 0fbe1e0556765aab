/*
 * On a PostSender retry notice, shows the CloudFragment a confirm dialog with title R.string.dn
 * and message R.string.dq; its null listener means closing it runs nothing further.
 */
package app.settings;

import app.util.AppUtils;
import app.util2.PostSender;
import pridelin.blink.R;

public class ErrorCallback implements PostSender.PostCallback {
   public final CloudFragment owner;

   public ErrorCallback(CloudFragment cloudFragment) {
      this.owner = cloudFragment;
   }

   @Override // app.util2.PostSender.PostCallback
   public final void onRetry() {
      CloudFragment cloudFragment = this.owner;
      // requireActivity and requireContext throw if the fragment is no longer attached, so this
      // must run while it is.
      AppUtils.showPlainConfirmDialog(cloudFragment.requireActivity(),
            cloudFragment.requireContext().getResources().getString(R.string.dn),
            cloudFragment.requireContext().getResources().getString(R.string.dq), null);
   }
}
