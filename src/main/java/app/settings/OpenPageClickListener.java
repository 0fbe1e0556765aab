/*
 * Dialog callback that, when fired, replaces fragment_container in the presenter's host fragment
 * with a new ToggleListFragment. The new fragment gets no arguments and is tagged with its simple
 * class name.
 */
package app.settings;

import android.view.View;

import app.util.AppUtils;
import pridelin.blink.R;

public class OpenPageClickListener implements app.dialog.DialogBuilder.ResultCallback {
    public final GeneralSettingsPresenter presenter;

    public OpenPageClickListener(GeneralSettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(View view, app.dialog.DialogBuilder.Result result) {
        AppUtils.replaceFragment(presenter.getHostFragment(), R.id.fragment_container, ToggleListFragment.class, null,
                ToggleListFragment.class.getSimpleName());
    }
}
