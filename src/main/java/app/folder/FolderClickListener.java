/*
 * Row click handler that passes the folder name it was built with to the adapter's selection
 * listener. The click is ignored while no listener is set.
 */
package app.folder;

import android.view.View;

public class FolderClickListener implements View.OnClickListener {

    public final FolderPickerFragment.FolderAdapter adapter;
    public final int position;
    public final String folderName;

    public FolderClickListener(FolderPickerFragment.FolderAdapter adapter, int position, String name) {
        this.adapter = adapter;
        this.position = position;
        this.folderName = name;
    }

    @Override
    public final void onClick(final View v) {
        if (adapter.listener != null) adapter.listener.selectFolder(folderName);
    }
}
