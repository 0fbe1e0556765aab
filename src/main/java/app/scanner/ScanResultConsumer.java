package app.scanner;

import android.content.Context;

import pridelin.blink.R;

import f.a.a.e.c_2;

public class ScanResultConsumer implements c_2 {
    public final ScannerFragment scannerFragment;

    public ScanResultConsumer(ScannerFragment scannerFragment) {
        this.scannerFragment = scannerFragment;
    }

    @Override
    public final void a(Object o) {
        ScannerFragment scannerFragment = this.scannerFragment;
        final String result = (String) o;
        // Null or empty text, which QrDecoder returns when nothing was found, shows message kn
        // instead of returning a result.
        if (result != null && !result.isEmpty()) {
            scannerFragment.lastResult = result;
            scannerFragment.returnResult();
        } else {
            Context context = scannerFragment.O0();
            e.a.d.a.a.A(context, R.string.kn, context, null, null);
        }
    }

}
