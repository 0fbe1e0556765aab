/*
 * Builds an ACTION_PICK intent for any image type and returns the picked item's Uri, or null on
 * cancel or missing data; the input is ignored.
 */
package app.intent.contract;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.activity.result.contract.ActivityResultContract;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PickImageContract extends ActivityResultContract {
    @Override
    public Intent createIntent(Context context, Object ignored) {
        return new Intent(Intent.ACTION_PICK)
                .setType("image/*");
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
    }
}
