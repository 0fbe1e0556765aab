/*
 * Handles a tap on the adapter's add row: when an add listener is set, it is cast to
 * FolderPickerListener and that listener's fragment shows its dialog; otherwise nothing happens.
 */
package app.folder.model;

import android.view.View;

public class AddButtonClickListener implements View.OnClickListener
{
    public final SearchFragment.HistoryAdapter adapter;
    public AddButtonClickListener(SearchFragment.HistoryAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view)
    {
        SearchFragment.HistoryAdapter.AddListener listener = adapter.addListener;
        if( listener != null )
        {
            ((FolderPickerListener) listener).fragment.showClearDialog();
        }
    }

}
