/*
 * Completion step of the import pipeline started by ScriptListFragment.importSelected. When a
 * downloaded row changed the list, it shows a notice and queues a background save. It then clears
 * the busy flag.
 */
package app.download.ui;

import android.content.Context;

import app.util.AppUtils;
import app.util2.BrowserUtils;
import io.reactivex.rxjava3.functions.Action;
import pridelin.blink.R;

public class FinishTaskRunnable implements Action {
    public final ScriptListFragment fragment;

    public FinishTaskRunnable(ScriptListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ScriptListFragment fragment = this.fragment;
        if (fragment.mDirty) {
            // 显示提示
            Context context = fragment.requireContext();
            AppUtils.showDialogOnUiThread(context, context.getResources().getString(R.string.qj), null, null);
        }
        if (fragment.mDirty) {
            // Cleared before the save starts so onPause does not queue the same save again.
            fragment.mDirty = false;
            BrowserUtils.runInBackground(new SaveItemsRunnable(fragment));
        }
        // Reset only here, on completion, so importSelected ignores new requests until the
        // pipeline finishes.
        fragment.mBusy = false;
    }
}
