/*
 * Builds an ACTION_OPEN_DOCUMENT_TREE intent for picking a directory, with an optional start
 * location, and returns the chosen tree Uri or null.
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

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OpenDocumentTreeContract extends ActivityResultContract {

    @Override
    public Intent createIntent(Context context, Object input) {
        Uri initialUri = (Uri) input;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable-grant flag is ORed into any flags already set, so access to the returned
        // tree Uri can be made persistable rather than kept only for this session.
        intent.setFlags(intent.getFlags() | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // The input may be null. The start location is set only on API 26 and above, and only when
        // a Uri is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && initialUri != null) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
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
