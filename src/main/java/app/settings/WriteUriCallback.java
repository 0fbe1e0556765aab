/*
 * Receives the Uri chosen through an activity result. When one is given, it opens an output stream
 * to it and runs StreamWriteTask with the presenter and that stream on a background thread. A null
 * Uri, as when the picker returns nothing, does nothing.
 */
package app.settings;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import java.io.OutputStream;
import java.util.Objects;

import app.util2.BrowserUtils;

public class WriteUriCallback implements ActivityResultCallback {
   public final GeneralSettingsPresenter owner;

   public WriteUriCallback(GeneralSettingsPresenter generalSettingsPresenter) {
      this.owner = generalSettingsPresenter;
   }

   @Override // androidx.activity.result.ActivityResultCallback
   public final void onActivityResult(Object obj) {
      GeneralSettingsPresenter generalSettingsPresenter = this.owner;
      Uri uri = (Uri) obj;
      Objects.requireNonNull(generalSettingsPresenter);
      if (uri != null) {
         OutputStream openUriOutputStream =
               BrowserUtils.openUriOutputStream(generalSettingsPresenter.getContext(), uri);
         BrowserUtils.runInBackground(new StreamWriteTask(generalSettingsPresenter, openUriOutputStream,
               null));
      }
   }
}
