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
      int[] iArr = result.selected;
      int i = 0;
      // Each selected index becomes one bit: {0, 2} gives 1 + 4 = 5. No selection gives 0.
      if (iArr != null && iArr.length > 0) {
         int length = iArr.length;
         int i2 = 0;
         for (int i3 = 0; i3 < length; i3++) {
            // Added, not ORed, so a repeated index carries: {1, 1} gives 4. Java masks shift
            // counts to 0-31.
            i2 += 1 << iArr[i3];
         }
         i = i2;
      }
      generalSettingsPresenter.getSettings().setFlags(i);
      DefaultFlags.getInstance().setFlag(1, true);
   }
}
