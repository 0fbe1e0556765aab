/*
 * When the dialog returns any result, restarts the app through AppUtils.restartApp with the
 * presenter's context; the clicked view and the result are not read.
 */
package app.settings;

import android.view.View;

import app.dialog.DialogBuilder;
import app.util.AppUtils;

public class HelpCallback implements DialogBuilder.ResultCallback {
   public final GeneralSettingsPresenter owner;

   public HelpCallback(GeneralSettingsPresenter generalSettingsPresenter) {
      this.owner = generalSettingsPresenter;
   }

   @Override // app.dialog.DialogBuilder.ResultCallback
   public final void onResult(View view, DialogBuilder.Result result) {
      AppUtils.restartApp(this.owner.getContext());
   }
}
