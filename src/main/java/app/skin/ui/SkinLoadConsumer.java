package app.skin.ui;

import app.storage.folders.FolderEntry;

import f.a.a.e.c_2;

import app.intent.contract.Optional;

/**
 * An empty result shows a failure message. If the name is already listed below row 0, that row is
 * refreshed. Otherwise the entry is inserted just under the "no skin" row.
 */
public class SkinLoadConsumer implements c_2 {
    public final SkinListFragment fragment;
    
    public SkinLoadConsumer(final SkinListFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final void a(final Object o) {
        final SkinListFragment fragment = this.fragment;
        final Optional optional = (Optional)o;
        if (!optional.isPresent()) {
            f.a.a.i.a.B1(fragment.O0(), "Load skin failed", null, null);
        }
        else {
            final FolderEntry folderEntry = (FolderEntry)optional.get();
            final int indexOfSkin = fragment.indexOfSkin(folderEntry.name);
            if (indexOfSkin > 0) {
                fragment.adapter.j(indexOfSkin);
            }
            else {
                fragment.adapter.insertItem(1, folderEntry);
            }
        }
    }
}
