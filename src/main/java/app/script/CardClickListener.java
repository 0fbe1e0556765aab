/*
 * Turns a dialog result into a script update. Whatever the result, it calls the owning
 * ScriptListFragment's updateScript with the entry, flag and metadata captured when the callback
 * was built.
 */
package app.script;

import android.view.View;

import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import app.dialog.DialogBuilder;

public class CardClickListener implements DialogBuilder.ResultCallback {
    @Override
    public final void onResult(View view, DialogBuilder.Result result) {
        // The view and result arguments are never read, so every outcome of the dialog leads to
        // the same update.
        owner.updateScript(item, flag, selected);
    }

    public final ScriptListFragment owner;
    public final ScriptEntry item;
    public final boolean flag;
    public final ScriptMeta selected;

    public CardClickListener(ScriptListFragment owner, ScriptEntry item, boolean flag, ScriptMeta selected) {
        this.owner = owner;
        this.item = item;
        this.flag = flag;
        this.selected = selected;
    }
}
