/*
 * Loads the next page of history when scrolling stops at the bottom: it sets the fragment's
 * wrapper adapter to loading state 0 and asks the view model for 120 more items.
 */
package l.c.e.k.loading;

import androidx.recyclerview.widget.RecyclerView;

import app.bookmarks.ui.HistoryFragment;

/**
 * Calls the end reached callback once the list can't scroll further down and scrolling has become idle.
 */
public class EndReachedScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Starts at 1 (SCROLL_STATE_DRAGGING); after a load it becomes idle, which blocks later loads
     * until the field is given another value.
     */
    public int scrollState = 1;

    public ScrollCallback callback = null;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (callback == null)
            return;

        if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_SETTLING ||
                recyclerView.canScrollVertically(1))
            return;

        // callback must be a HistoryFragment.ListContainerHolder, or these casts throw
        // ClassCastException.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            scrollState = RecyclerView.SCROLL_STATE_IDLE;
            ((HistoryFragment.ListContainerHolder) callback)
                    .fragment
                    .wrapperAdapter.setLoadingState(RecyclerView.SCROLL_STATE_IDLE);
            ((HistoryFragment.ListContainerHolder) callback)
                    .fragment
                    .viewModel
                    .loadMore(120);
        }
    }

    public interface ScrollCallback {
    }
}
