/*
 * Runnable that reports an outcome to the user. With a message, it shows a plain confirmation
 * dialog whose text is the R.string.g0 format filled with that message. With a null message, it
 * shows a toast instead.
 */
package app.settings;

import android.content.Context;

import app.util.AppUtils;
import pridelin.blink.R;

public class MessageRunnable implements Runnable {

    public final GeneralSettingsPresenter presenter;
    public final String message;

    public MessageRunnable(GeneralSettingsPresenter presenter, String message) {
        this.presenter = presenter;
        this.message = message;
    }

    @Override
    public final void run() {
        String msg = message;
        if(msg != null) {
            Context context = presenter.getContext();
            msg = presenter.getContext().getString(R.string.g0, msg);
            AppUtils.showPlainConfirmDialog(context, context.getString(R.string.ec), msg, null);
            return;
        }

        Context context = presenter.getContext();
        AppUtils.showToast(context, R.string.df);
    }
}
