package app.settings;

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
      f.a.a.i.a.z1(cloudFragment.N0(),
            cloudFragment.O0().getResources().getString(R.string.dn),
            cloudFragment.O0().getResources().getString(R.string.dq), null);
   }
}
