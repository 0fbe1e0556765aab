/*
 * Receives the Optional produced by SkinUnzipTask on the main thread. An empty result shows a
 * failure dialog. A skin name already listed past row 0 only has its row redrawn, because the
 * import overwrote that folder. A new name is inserted at position 1, directly below the no-skin
 * row.
 */
package app.skin.ui;

import app.storage.folders.FolderEntry;

import app.intent.contract.Optional;
import app.util.AppUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class SkinLoadConsumer implements Consumer {
    public final SkinListFragment fragment;
    
    public SkinLoadConsumer(final SkinListFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final void accept(final Object o) {
        final SkinListFragment fragment = this.fragment;
        final Optional optional = (Optional)o;
        if (!optional.isPresent()) {
            AppUtils.showDialogOnUiThread(fragment.requireContext(), "Load skin failed", null, null);
        }
        else {
            final FolderEntry folderEntry = (FolderEntry)optional.get();
            final int indexOfSkin = fragment.indexOfSkin(folderEntry.name);
            if (indexOfSkin > 0) {
                fragment.adapter.notifyItemChanged(indexOfSkin);
            }
            else {
                fragment.adapter.insertItem(1, folderEntry);
            }
        }
    }
}
