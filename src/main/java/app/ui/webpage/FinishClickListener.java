package app.ui.webpage;

import android.view.View;

/**
 * FinishClickListener is class representing listener to user's click touch event, based on class
 * {@link View.OnClickListener} to finish the Activity.
 */
public class FinishClickListener implements View.OnClickListener {

    public final AgreementFragment fragment;

    public FinishClickListener(AgreementFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Used as the dialog's neutral button, so choosing it ends the whole Activity, not just the
     * dialog.
     */
    @Override
    public final void onClick(View v) {
        fragment.finishActivity();
    }
}
