/*
 * Keeps the settings map captured when the dialog was built and, on the dialog's result, hands
 * that same map to the owning CloudFragment's submitData; the clicked view and the result are not
 * read.
 */
package app.settings;

import android.view.View;

import java.util.Map;

import app.dialog.DialogBuilder;

public class ApplyMapCallback implements DialogBuilder.ResultCallback {
   public final CloudFragment owner;

   public final Map settings;

   public ApplyMapCallback(CloudFragment cloudFragment, Map map) {
      this.owner = cloudFragment;
      this.settings = map;
   }

   @Override // app.dialog.DialogBuilder.ResultCallback
   public final void onResult(View view, DialogBuilder.Result result) {
      this.owner.submitData(this.settings);
   }
}
