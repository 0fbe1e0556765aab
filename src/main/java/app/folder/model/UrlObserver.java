/*
 * Mirrors each emitted folder name into the fragment's folder field, showing a fallback string
 * when it is empty, then marks the matching row in the adapter as selected.
 */
package app.folder.model;

import pridelin.blink.R;

import androidx.lifecycle.Observer;

public class UrlObserver implements Observer<String>
{
    public final SearchFragment owner;
    public UrlObserver(SearchFragment fragment){
        this.owner = fragment;
    }

    @Override
    public final void onChanged(String url)
    {
        owner.urlView.setHint(url);
        owner.urlView.setText(url.isEmpty() ? owner.getString(R.string.l3) : url);
        // select item in history list by name
        owner.historyAdapter.setSelectedItem(url);
    }
}
