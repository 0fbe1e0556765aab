/*
 * Handles a tap on a tab row by passing the row's adapter position to the browser's
 * tabPanel.onTabClicked. It does nothing while the adapter has no click listener or the fragment
 * has no action listener.
 */
package app.pageinfo;

import android.view.View;

import app.browser2.BrowserFragment;
import list.widget.BaseViewHolder;

public class TabClickListener implements View.OnClickListener {
    public final TabAdapter adapter;
    public final BaseViewHolder holder;

    public TabClickListener(TabAdapter adapter, BaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        TabAdapter adapter = this.adapter;
        BaseViewHolder holder = this.holder;
        TabAdapter.OnTabClickListener clickListener = adapter.clickListener;
        if (clickListener != null) {
            int position = holder.getAdapterPosition();
            // The adapter's listener must be a TabPanelFragment.TabClickHandler and the fragment's
            // listener a BrowserFragment.TabActions, or these casts throw.
            TabPanelFragment.TabActionListener listener = ((TabPanelFragment.TabClickHandler) clickListener).owner().listener;
            if (listener != null) {
                ((BrowserFragment.TabActions) listener).browser.tabPanel.onTabClicked(position);
            }

        }
    }
}
