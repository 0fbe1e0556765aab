/*
 * Turns the indices chosen in a multi-choice dialog into a bitmask and stores it as the flag
 * selection in the host's settings.
 */
package app.settings;

import android.view.View;

import app.dialog.DialogBuilder;

public class ApplyFlagsClickListener implements DialogBuilder.ResultCallback {
    public final GeneralSettingsPresenter host;
    public ApplyFlagsClickListener(GeneralSettingsPresenter host) {
        this.host = host;
    }

    @Override
    public final void onResult(View view, DialogBuilder.Result result) {
        final GeneralSettingsPresenter host = this.host;
        int value =
                0;
        if (result.selected != null && result.selected.length > 0) {
            for (int index : result.selected) {
                // Index i sets bit i. For example, indices 0 and 2 give 1 + 4 = 5, and a null or
                // empty selection stores 0.
                value += 1 << index;
            }
        }

        host.getSettings().setFlagSelection(value);
    }
}
