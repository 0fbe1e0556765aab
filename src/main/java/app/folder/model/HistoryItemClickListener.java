/*
 * Handles a tap on a named row: when an item-selected listener is set, it is cast to
 * FolderPickerCallback and that callback's fragment is told to select the item string captured at
 * bind time.
 */
package app.folder.model;

import android.view.View;

public class HistoryItemClickListener implements View.OnClickListener
{
    public final SearchFragment.HistoryAdapter adapter;
    public final int position;
    public final String item;
    public HistoryItemClickListener(SearchFragment.HistoryAdapter adapter, int position, String item)
    {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        SearchFragment.HistoryAdapter.ItemSelectedListener listener = adapter.itemSelectedListener;
        if( listener != null )
        {
            ((FolderPickerCallback) listener).fragment.selectHistoryItem(item);
        }
    }

}
