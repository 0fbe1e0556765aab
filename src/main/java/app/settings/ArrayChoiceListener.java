/*
 * Item-click listener for a single-choice list of scale types. It stores the tapped position as
 * the scale type and refreshes the bound settings row's description from the same string array. It
 * then asks the presenter to redraw that row and shows a toast for any choice but the first.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.util.AppUtils;
import pridelin.blink.R;

public class ArrayChoiceListener implements AdapterView.OnItemClickListener {

    public final GeneralSettingsPresenter presenter;
    public final settings.list.SettingItem item;
    public final int index;

    public ArrayChoiceListener(GeneralSettingsPresenter presenter, settings.list.SettingItem item, int index) {
        this.presenter = presenter;
        this.item = item;
        this.index = index;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        GeneralSettingsPresenter p = presenter;
        settings.list.SettingItem si = item;
        int idx = index;
        p.getSettings().setScaleType(position);
        // The description is looked up by position in R.array.j. SettingsFragment2 builds row 23
        // from the same array indexed by getScaleType, so array order and stored values must stay
        // aligned.
        si.description = AppUtils.getStringArrayItem(p.getContext(), R.array.j, position);
        p.notifyItemChanged(idx);

        // Position 0 stays silent; every other position also shows a toast.
        if(position != 0) {
            Context ctx = p.getContext();
            AppUtils.showToast(ctx, R.string.l2);
        }
    }
}
