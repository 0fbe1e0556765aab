/*
 * On any result, this dialog callback asks the owning cloud fragment to fetch user info; the view
 * and result are ignored.
 */
package app.settings;

import android.view.View;

import app.dialog.DialogBuilder;

public class ShowDialogClickListener implements DialogBuilder.ResultCallback {
    public final CloudFragment owner;

    public ShowDialogClickListener(CloudFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(View view, DialogBuilder.Result result) {
        owner.fetchUserInfo();
    }
}
