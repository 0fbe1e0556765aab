/*
 * Handles the result of a folder-choosing fragment. When the returned folder differs from the one
 * shown, the selected items get that folder on an io thread and are written to the repository, and
 * the list then reloads on the main thread. Selection mode ends, and the listener unregisters
 * itself so each request key is handled once.
 */
package app.bookmarks.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import app.config.HistoryItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class FolderResultListener implements FragmentResultListener {
    public final BookmarksFragment host;
    public final Fragment fragmentManager;

    public FolderResultListener(final BookmarksFragment host, final Fragment fragmentManager) {
        this.host = host;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onFragmentResult(final String requestKey, final Bundle result) {
        final BookmarksFragment host = this.host;
        final Fragment fragmentManager = this.fragmentManager;

        final String folder = result.getString("folder");
        // A missing folder or the folder already shown leaves the items untouched, but the
        // listener is still cleared below.
        if (folder != null && !folder.equals(host.viewModel.query)) {
            final ItemListViewModel viewModel = host.viewModel;
            final int[] selection = host.selection.selectedArray(true);
            final List<HistoryItem> items = viewModel.filteredItems.getValue();

            // fromArray over an int[] emits that one array, so the mapper and the repository
            // update run once for the whole selection; an unset list moves nothing.
            if (items != null) {
                // move the selected items into the chosen folder, then reload the list
                Observable.fromArray(selection)
                   .map(new SelectionMapper(viewModel, selection, items, folder))
                   .doOnNext(new ListConsumer(viewModel, viewModel.repository))
                   .subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(new ReloadConsumer(viewModel), ErrorLogger.INSTANCE);
            }

            // Selection mode ends even when nothing was moved.
            host.selection.setActive(false);
        }

        fragmentManager.getParentFragmentManager().clearFragmentResultListener(requestKey);
    }
}
