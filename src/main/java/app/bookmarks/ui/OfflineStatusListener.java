/*
 * Turns the fragment's back callback on when the observed integer status is 3 and off for every
 * other value.
 */
package app.bookmarks.ui;

import androidx.lifecycle.Observer;

public class OfflineStatusListener implements Observer {
    public final OfflinePagesFragment presenter;

    public OfflineStatusListener(OfflinePagesFragment fragment) {
        this.presenter = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Back handling is enabled only while the status is 3.
        boolean enabled = false;
        // A null status throws here when it is unboxed.
        if (((Integer) obj).intValue() == 3) {
            enabled = true;
        }
        this.presenter.backCallback.setEnabled(enabled);
    }
}
