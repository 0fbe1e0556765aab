/*
 * Reports an outcome by its count. Zero or less shows the R.string.hg toast. A positive count
 * shows a dialog with R.string.cc formatted with that count, then sets flag 8 of the shared
 * DefaultFlags.
 */
package app.settings;

import android.content.Context;

import app.settings.store.DefaultFlags;
import app.util.AppUtils;
import pridelin.blink.R;

public class ResultMessageTask implements Runnable {
    public final int count;

    public final GeneralSettingsPresenter owner;

    public ResultMessageTask(GeneralSettingsPresenter generalSettingsPresenter, int i) {
        owner = generalSettingsPresenter;
        count = i;
    }

    @Override
    public final void run() {
        GeneralSettingsPresenter generalSettingsPresenter = this.owner;
        int i = count;
        if (i <= 0) {
            Context context = generalSettingsPresenter.getContext();
            AppUtils.showToast(context, R.string.hg);
        } else {
            // For a count of 3, the message is R.string.cc with 3 as its format argument.
            AppUtils.showDialogOnUiThread(generalSettingsPresenter.getContext(), generalSettingsPresenter.getContext().getString(R.string.cc, Integer.valueOf(i)), null, null);
            DefaultFlags.getInstance().setFlag(8, true);
        }
    }
}
