/*
 * Runnable that turns a result code into user feedback. Code 0 shows a toast and -1 shows nothing.
 * Any other code shows a confirmation dialog with the message formatted into R.string.fx, or a
 * different toast when there is no message.
 */
package app.settings;

import android.content.Context;

import app.util.AppUtils;
import pridelin.blink.R;

public class ResultMessageRunnable implements Runnable {
    public final GeneralSettingsPresenter presenter;
    public final int resultCode;
    public final String message;

    public ResultMessageRunnable(GeneralSettingsPresenter presenter, int resultCode, String message) {
        this.presenter = presenter;
        this.resultCode = resultCode;
        this.message = message;
    }

    @Override
    public final void run() {
        Context ctx;
        int resId;
        GeneralSettingsPresenter p = presenter;
        int resultCode = this.resultCode;
        String msg = message;

        // Example: code 3 with a message opens the dialog, code 3 with a null message shows the
        // R.string.c_ toast, and code 0 always shows the R.string.jf toast.
        if(resultCode == 0) {
            ctx = p.getContext();
            resId = R.string.jf;
        } else if(resultCode == -1) {
            return;
        } else {
            ctx = p.getContext();
            // The dialog path returns early, so it never reaches the toast shared at the end by
            // the other cases.
            if(msg != null) {
                AppUtils.showPlainConfirmDialog(ctx,
                        p.getContext().getString(R.string.ec),
                        p.getContext().getString(R.string.fx, msg),
                        null);
                return;
            }

            resId = R.string.c_;
        }

        AppUtils.showToast(ctx, resId);
    }
}
