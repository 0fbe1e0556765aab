/*
 * Dialog callback that, when fired, calls resetSettings on the owning SiteSettingsFragment; the
 * result and the view are ignored.
 */
package app.settings;

import android.view.View;

public class RetryClickListener implements app.dialog.DialogBuilder.ResultCallback {
    public final SiteSettingsFragment owner;

    public RetryClickListener(SiteSettingsFragment owner) { this.owner = owner; }

    @Override
    public final void onResult(View view, app.dialog.DialogBuilder.Result result) {
        owner.resetSettings();
    }
}
