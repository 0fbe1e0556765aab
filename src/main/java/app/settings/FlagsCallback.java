/*
 * Turns the indices chosen in a multi-choice dialog into a bit mask and saves it with setFlags on
 * the presenter's settings. It then sets flag 1 of the shared DefaultFlags.
 */
package app.settings;

import android.view.View;

import java.util.Objects;

import app.dialog.DialogBuilder;
import app.settings.store.DefaultFlags;

public class FlagsCallback implements DialogBuilder.ResultCallback {
   public final GeneralSettingsPresenter owner;

   public FlagsCallback(GeneralSettingsPresenter generalSettingsPresenter) {
      this.owner = generalSettingsPresenter;
   }

   @Override // app.dialog.DialogBuilder.ResultCallback
   public final void onResult(View view, DialogBuilder.Result result) {
      GeneralSettingsPresenter generalSettingsPresenter = this.owner;
      Objects.requireNonNull(generalSettingsPresenter);
      int[] selected = result.selected;
      int flags = 0;
      // A null or empty selection keeps flags at 0. Each index i adds 1 << i, so a selection of
      // {0, 2} gives 1 + 4 = 5.
      if (selected != null && selected.length > 0) {
         int length = selected.length;
         int sum = 0;
         for (int index = 0; index < length; index++) {
            sum += 1 << selected[index];
         }
         flags = sum;
      }
      generalSettingsPresenter.getSettings().setFlags(flags);
      DefaultFlags.getInstance().setFlag(1, true);
   }
}
