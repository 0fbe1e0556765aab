/*
 * Handles a pick in a two-way list. The first row clears the stored selected URI and refreshes the
 * homepage row through the presenter; any other row opens the download directory picker.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

public class SelectionClickListener implements AdapterView.OnItemClickListener
{
    public final GeneralSettingsPresenter host;

    public SelectionClickListener(GeneralSettingsPresenter host) {
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int result, long l) {
        if(result == 0) {
            app.settings.store.SettingsAccessor settings = host.getSettings();
            settings.setSelectedUri(null);
            host.updateHomepageItem();
        } else {
            host.openDownloadDirPicker();
        }
    }
}
