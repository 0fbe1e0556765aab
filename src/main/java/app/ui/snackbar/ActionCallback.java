package app.ui.snackbar;

/** The action of a Snackbar, under the name its callers in other packages import. */
public interface ActionCallback extends Snackbar.ActionCallback {
}
