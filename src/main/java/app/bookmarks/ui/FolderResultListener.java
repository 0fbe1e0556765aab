package app.bookmarks.ui;

import android.os.Bundle;

import app.config.HistoryItem;

import java.util.List;

/**
 * Handles a result bundle whose "folder" entry names where the selected entries should be moved.
 */
public class FolderResultListener implements c.i.b.n0 {
    public final BookmarksFragment host;
    public final c.i.b.x fragmentManager;

    public FolderResultListener(final BookmarksFragment host, final c.i.b.x fragmentManager) {
        this.host = host;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void a(final String requestKey, final Bundle result) {
        final BookmarksFragment host = this.host;
        final c.i.b.x fragmentManager = this.fragmentManager;

        final String folder = result.getString("folder");
        // Nothing moves when no folder came back or the chosen folder is the one already shown.
        if (folder != null && !folder.equals(host.viewModel.query)) {
            final ItemListViewModel viewModel = host.viewModel;
            final int[] selection = host.selection.e(true);
            final List<HistoryItem> items = viewModel.filteredItems.d();

            // With no filtered list there are no positions to resolve, so no move is started.
            if (items != null) {
                // move the selected items into the chosen folder, then reload the list
                f.a.a.b.i_2.k(new int[][]{selection})
                   .m(new SelectionMapper(viewModel, selection, items, folder))
                   .i(new ListConsumer(viewModel, viewModel.repository))
                   .p(f.a.a.j.a.b)
                   .n(f.a.a.a.c.b_2.a())
                   .g(new ReloadConsumer(viewModel), ErrorLogger.INSTANCE, f.a.a.f.b.a.c);
            }

            host.selection.b(false);
        }

        fragmentManager.V().e(requestKey);
    }
}
