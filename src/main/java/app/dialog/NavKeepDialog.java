/*
 * A Dialog whose show logs the call and keeps its window not focusable while the base show runs.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import app.log.Logger;

public class NavKeepDialog extends Dialog {
    public NavKeepDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        Logger.log("show kepp navigation dialog", new Object[0]);

        // Shown without focus so the system bars keep their state, then made focusable again.
        if(getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        if(getWindow() != null) {
            // Focus is allowed again once the window is shown, so the dialog can still take input.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
