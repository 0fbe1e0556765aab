package app.settings;

import android.content.Context;

import java.util.Objects;

import app.util.AppUtils;
import app.util2.RemoteFetcher;
import pridelin.blink.R;

public class ModeResultCallback implements RemoteFetcher.ResultCallback {
   public final CloudFragment owner;

   public ModeResultCallback(CloudFragment cloudFragment) {
      this.owner = cloudFragment;
   }

   @Override // app.util2.RemoteFetcher.ResultCallback
   public final void onResult(String status) {
      CloudFragment cloudFragment = this.owner;
      Objects.requireNonNull(cloudFragment);
      Context context = null;
      int messageId = 0;
      // status must be non-null. "0" turns syncing on; every other value shows a message and turns it
      // off.
      if (status.equalsIgnoreCase("0")) {
         cloudFragment.settings.setSyncing(true);
      } else {
         if (!status.equalsIgnoreCase("1")) {
            if (status.equalsIgnoreCase("2")) {
               Context context2 = cloudFragment.requireContext();
               AppUtils.showToast(context2, R.string.ma);
               // "2" shows its message here; the null context and -1 below show nothing more.
               messageId = -1;
            } else {
               context = cloudFragment.requireContext();
               messageId = R.string.ct;
            }
         } else {
            context = cloudFragment.requireContext();
            messageId = R.string.r_;
         }
         AppUtils.showToast(context, messageId);
         cloudFragment.settings.setSyncing(false);
      }
      // Runs for every result so the UI matches the syncing state.
      cloudFragment.updateSyncState();
   }
}
