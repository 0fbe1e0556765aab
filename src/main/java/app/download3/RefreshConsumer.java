/*
 * Ignores the received value and calls refreshView on its DownloadDialog to redraw the name and
 * size.
 */
package app.download3;

import io.reactivex.rxjava3.functions.Consumer;

public class RefreshConsumer implements Consumer {

    public final DownloadDialog dialog;

    public RefreshConsumer(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void accept(Object downloadInfo) {
        dialog.refreshView();
    }

}
