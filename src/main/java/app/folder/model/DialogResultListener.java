/*
 * Dialog callback that forwards the dialog's result to the search fragment's addToHistory. The
 * clicked view is not used.
 */
package app.folder.model;

import android.view.View;

import app.dialog.DialogBuilder;

public class DialogResultListener implements DialogBuilder.ResultCallback {

    public final SearchFragment fragment;

    public DialogResultListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(View view, DialogBuilder.Result result) {
        fragment.addToHistory(result);
    }
}
