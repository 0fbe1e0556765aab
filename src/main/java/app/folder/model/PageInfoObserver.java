/*
 * Copies each emitted HistoryItem's title and url into the fragment's two inputs; when the view
 * model's changed flag is set, it first sets another string resource as the top bar title.
 */
package app.folder.model;

import pridelin.blink.R;

import androidx.lifecycle.Observer;

import app.config.HistoryItem;

public class PageInfoObserver implements Observer<HistoryItem>
{
    public final SearchFragment owner;
    public PageInfoObserver(SearchFragment fragment){
        this.owner = fragment;
    }

    @Override
    public final void onChanged(HistoryItem pageInfo)
    {
        if( owner.viewModel.changed )
        {
            owner.naviBar.setTitle(owner.getString(R.string.a));
        }
        owner.titleInput.setText(pageInfo.getTitle());
        owner.urlInput.setText(pageInfo.getUrl());
    }
}
