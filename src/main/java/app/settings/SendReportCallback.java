/*
 * Takes the zip task's Boolean result. When the result is true and the zip exists, it starts a
 * mail send intent with the zip attached. It then dismisses the progress dialog in every case.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.dialog.DialogBuilder;

import java.io.File;

import io.reactivex.rxjava3.functions.Consumer;

public class SendReportCallback implements Consumer {
  public final LogViewFragment activity;
  public final File file;
  public final DialogBuilder progressDialog;

  public SendReportCallback(LogViewFragment activity, File file, DialogBuilder progressDialog) {
    this.activity = activity;
    this.file = file;
    this.progressDialog = progressDialog;
  }

  @Override
  public final void accept(Object o) {
    LogViewFragment activity = this.activity;
    File file = this.file;
    DialogBuilder progressDialog = this.progressDialog;
    // The result is unboxed, so it must be a Boolean; false skips sharing.
    Boolean result = (Boolean) o;
    if (result && file.exists()) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("message/rfc822");
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"bugreport@mail.example"});
      intent.putExtra(Intent.EXTRA_TEXT, "");
      intent.putExtra(Intent.EXTRA_SUBJECT, "Blink Issue Report");

      Uri data = Uri.fromFile(file);
      // Share the file through the FileProvider on Android N+
      if (Build.VERSION.SDK_INT >= 24) {
        data = FileProvider.getUriForFile(activity.requireContext(),
                                          "pridelin.blink.provider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }

      intent.putExtra(Intent.EXTRA_STREAM, data);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // If the intent cannot be started, for example because no app handles it, the error is
      // ignored and the dialog still closes.
      try {
        activity.startActivity(intent);
      } catch (Exception ignored) {
      }
    }
    progressDialog.dismiss();
  }
}
