/*
 * Receives the default lists that are not yet shown and lets the user pick one to add. An empty
 * result goes straight to the new-URL dialog. Otherwise each title becomes a choice, followed by
 * one extra choice for typing a URL.
 */
package app.download.ui;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;
import adblock.rule.Subscription;
import app.dialog.DialogBuilder;

import pridelin.blink.R;

public class ScriptListCallback implements Consumer<List<Subscription>> {
    public final ScriptListFragment fragment;

    public ScriptListCallback(ScriptListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(List<Subscription> list) {
        ScriptListFragment fragment = this.fragment;
        int size = list.size();
        if (size == 0) {
            fragment.showUrlDialog(-1, null);
            return;
        }

        // 显示对话框，让用户选择
        String[] items = new String[size + 1];
        for (int i = 0; i < size; i++) {
            items[i] = list.get(i).title;
        }
        // The extra choice sits at index size; for example, with 3 titles it is index 3, which
        // applyChosenScript treats as manual entry.
        items[size] = fragment.getString(R.string.da);

        DialogBuilder builder = DialogBuilder.create(fragment.requireContext());
        builder.setTitle(R.string.az);
        builder.setItems(items, new ImportChoiceListener(fragment, size, list));
        builder.show();
    }
}
