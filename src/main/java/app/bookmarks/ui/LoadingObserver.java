/*
 * While the list is loading, shows the fragment's emptyView and disables the select-mode action,
 * then refreshes that action in the bottom bar; both revert when loading ends.
 */
package app.bookmarks.ui;

import android.view.View;

import androidx.lifecycle.Observer;

public class LoadingObserver implements Observer {

    public final OfflinePagesFragment fragment;
    public LoadingObserver(OfflinePagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object isLoading) {
        final Boolean isBooleanLoading = (Boolean) isLoading;
        fragment.emptyView.setVisibility(isBooleanLoading ? View.VISIBLE : View.GONE);

        fragment.selectModeAction.disabled = isBooleanLoading;
        fragment.bottomBar.updateItem(fragment.selectModeAction);
    }

}
