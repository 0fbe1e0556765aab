/*
 * Builds an ACTION_CREATE_DOCUMENT intent for a fixed MIME type and a suggested file name, and
 * reads back the new document's Uri.
 */
package app.intent.contract;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.activity.result.contract.ActivityResultContract;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class CreateDocumentContract extends ActivityResultContract {

    public final String mimeType;

    public CreateDocumentContract(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        // The input must be a String or null, or the cast throws ClassCastException; it is passed
        // on as EXTRA_TITLE.
        String title = (String) input;
        return new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .setType(mimeType)
                .putExtra(Intent.EXTRA_TITLE, title);
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        // Returning null gives no shortcut result, so the picker activity is always launched.
        return null;
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        // Null when the user cancels or no data comes back; otherwise the Uri the picker returned.
        return (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
    }
}
