/*
 * Click handler that calls the search fragment's onHistoryIconClick on every click. The clicked
 * view is not used.
 */
package app.folder.model;

import android.view.View;

public class NewFolderClickListener implements View.OnClickListener {

    public final SearchFragment fragment;

    public NewFolderClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.onHistoryIconClick();
    }
}
