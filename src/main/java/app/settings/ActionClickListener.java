/*
 * Dialog callback that ignores the clicked view and passes the dialog result to the owning
 * DomainListFragment's onAddResult handler.
 */
package app.settings;

import android.view.View;

public class ActionClickListener implements app.dialog.DialogBuilder.ResultCallback {

    public final DomainListFragment owner;

    public ActionClickListener(DomainListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(View view, app.dialog.DialogBuilder.Result result) {
        owner.onAddResult(result);
    }
}
