/*
 * Click handler that calls the search fragment's onHistoryTabClick on every click. The clicked
 * view is not used.
 */
package app.folder.model;

import android.view.View;

public class SecondaryClickListener implements View.OnClickListener {

    public final SearchFragment fragment;

    public SecondaryClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.onHistoryTabClick();
    }
}
