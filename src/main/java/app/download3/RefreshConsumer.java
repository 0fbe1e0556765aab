package app.download3;

/**
 * Ignores the emitted value and redraws the dialog from its current info.
 */
public class RefreshConsumer implements f.a.a.e.c_2 {

    public final DownloadDialog dialog;

    public RefreshConsumer(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void a(Object downloadInfo) {
        dialog.refreshView();
    }

}
