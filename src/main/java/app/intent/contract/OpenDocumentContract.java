/*
 * Builds an ACTION_OPEN_DOCUMENT intent limited to a list of MIME types given by the caller. It
 * reads back the chosen document's Uri, or null when the user cancels or no intent data arrives.
 */
package app.intent.contract;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.activity.result.contract.ActivityResultContract;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class OpenDocumentContract extends ActivityResultContract {

    @Override
    public Intent createIntent(Context context, Object input) {
        String[] mimeTypes = (String[]) input;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes).setType("*/*");
        // EXTRA_INITIAL_URI exists only from API 26 (O). Older versions open wherever the picker
        // starts by default; newer ones start at the fixed Download folder document URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                    Uri.parse("content://com.android.externalstorage.documents/document/primary:Download"));
        }
        return intent;
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        return null;
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
    }
}
