/*
 * On a long press of a toolbar slot, reads the stored choice index for that slot from the
 * fragment's settings. It shows a snackbar with the matching label from string array i, plus an
 * action that runs ChoiceItemAction for the same slot.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import pridelin.blink.R;

import app.ui.snackbar.Snackbar;
import app.util.AppUtils;

public class ItemLongClickListener implements View.OnLongClickListener
{

    public final SettingsListFragment.ToolbarAdapter item;
    public final int position;

    public ItemLongClickListener(SettingsListFragment.ToolbarAdapter toolbarAdapter, int result) {
        item = toolbarAdapter;
        position = result;
    }

    @Override
    public final boolean onLongClick(View view) {
        SettingsListFragment.ToolbarAdapter.ToolbarActionListener actionListener = item.listener;
        if(actionListener != null) {
            SettingsListFragment outerRef = ((SettingsListFragment.ToolbarActionHandler)actionListener).fragment;
            app.settings.store.SettingsAccessor settings = outerRef.settings;
            // Positions outside 0 to 6 fall to the default branch and keep index 0, so they show
            // the first label of array i.
            int result = 0;
            // Slot-to-setting mapping: 0 font size, 1 text zoom, 2 theme, 3 search engine, 4 start
            // page, 5 default zoom, 6 encoding.
            switch(position) {
            default:
                break;
            case 6:
                result = settings.getEncodingIndex();
                break;
            case 5:
                result = settings.getDefaultZoomIndex();
                break;
            case 4:
                result = settings.getStartPageIndex();
                break;
            case 3:
                result = settings.getSearchEngineIndex();
                break;
            case 2:
                result = settings.getThemeIndex();
                break;
            case 1:
                result = settings.getTextZoomIndex();
                break;
            case 0:
                result = settings.getFontSizeIndex();
            }
            Activity activity = outerRef.requireActivity();
            Context context = outerRef.requireContext();
            int arrayId = R.array.i;
            String message = AppUtils.getStringArrayItem(context, arrayId, result);
            ChoiceItemAction itemAction = new ChoiceItemAction(outerRef, position);
            String actionText = activity.getString(R.string.a6);
            new Snackbar(activity, message, actionText, itemAction).show();
        }
        // Returns true even when no listener is attached, so the long press is always reported as
        // consumed.
        return true;
    }
}
