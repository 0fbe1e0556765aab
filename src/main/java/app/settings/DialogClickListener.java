/*
 * On any result, this dialog callback tells the owning cloud fragment that logout was confirmed;
 * the view and result are ignored.
 */
package app.settings;

import android.view.View;

import app.dialog.DialogBuilder;

public class DialogClickListener implements DialogBuilder.ResultCallback {
    public final CloudFragment owner;

    public DialogClickListener(CloudFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(View view, DialogBuilder.Result result) {
        owner.onLogoutConfirmed();
    }
}
