/*
 * Receives the decoded gallery text on the main thread. Non-empty text becomes the fragment's
 * lastResult and is returned through returnResult. Null or empty text shows a dialog with a fixed
 * message, and the scanner stays open.
 */
package app.scanner;

import android.content.Context;

import pridelin.blink.R;

import app.util.AppUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class ScanResultConsumer implements Consumer {
    public final ScannerFragment scannerFragment;

    public ScanResultConsumer(ScannerFragment scannerFragment) {
        this.scannerFragment = scannerFragment;
    }

    @Override
    public final void accept(Object o) {
        ScannerFragment scannerFragment = this.scannerFragment;
        final String result = (String) o;
        if (result != null && !result.isEmpty()) {
            scannerFragment.lastResult = result;
            scannerFragment.returnResult();
        } else {
            Context context = scannerFragment.requireContext();
            AppUtils.showDialogOnUiThread(context, context.getString(R.string.kn), null, null);
        }
    }

}
