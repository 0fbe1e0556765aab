/*
 * On any result, this dialog callback opens the fragment's sub page; the view and the result
 * contents are ignored.
 */
package app.settings;

import android.view.View;

import app.dialog.DialogBuilder;

public class ResetClickListener implements DialogBuilder.ResultCallback {
    public final SettingsFragment3 fragment;

    public ResetClickListener(SettingsFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(View view, DialogBuilder.Result result) {
        fragment.openSubPage();
    }
}
