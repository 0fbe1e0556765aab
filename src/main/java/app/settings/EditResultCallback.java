/*
 * Forwards the OK press of the custom user agent dialog, opened by
 * SiteSettingsFragment.selectUserAgent, to onDomainInput, which reads the typed text from the
 * result.
 */
package app.settings;

import android.view.View;

import app.dialog.DialogBuilder;

public class EditResultCallback implements DialogBuilder.ResultCallback {
    public final SiteSettingsFragment owner;

    public EditResultCallback(SiteSettingsFragment siteSettingsFragment) {
        owner = siteSettingsFragment;
    }

    @Override // app.dialog.DialogBuilder.ResultCallback
    public final void onResult(View view, DialogBuilder.Result result) {
        owner.onDomainInput(result);
    }
}
