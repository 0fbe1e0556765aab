/*
 * Answers page permission prompts: geolocation requests get a dialog that cannot be dismissed,
 * whose buttons report allow or deny for the full origin, while every other permission request is
 * denied outright without asking.
 */
package app.browser.webclient;

import android.content.Context;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import pridelin.blink.R;

import app.dialog.DialogBuilder;
import app.webview.client.WebEventListener;

public class PermissionChromeClient extends WebEventListener {
    public final Context context;

    public PermissionChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Origins over 50 characters are cut for display only; a 70-character origin shows as its
        // first 50 plus "...", 53 characters in all, while both callbacks still receive the
        // untouched origin.
        String truncatedOrigin;
        if (origin.length() > 50) {
            truncatedOrigin = origin.substring(0, 50) + "...";
        } else {
            truncatedOrigin = origin;
        }
        DialogBuilder builder = DialogBuilder.create(this.context);
        builder.setTitle(R.string.i9);
        String message = truncatedOrigin + this.context.getString(R.string.it);
        builder.params.message = message;
        builder.setCancelable(false);
        // The final true asks WebView to retain the answer for this origin, on the allow path and
        // on the deny path alike.
        builder.setPositiveButton(R.string.c, (v, res) -> callback.invoke(origin, true, true));
        builder.setNegativeButtonListener(R.string.u, v -> callback.invoke(origin, false, true));
        builder.show();
        return true;
    }

    @Override
    public boolean onPermissionRequest(PermissionRequest request) {
        if (request != null) {
            request.deny();
            return true;
        }
        return true;
    }
}
