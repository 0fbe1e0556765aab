/*
 * Wraps another adapter and adds a footer at position wrappedAdapter.getItemCount() with view type
 * 1. Positions, ids, view types, binding and lifecycle callbacks for the wrapped items go to the
 * wrapped adapter. setLoadingState changes loadingState and sends the matching insert, remove or
 * change notice for the footer; the footer's bind then shows or hides the progress bar from it.
 * Observers are registered on both adapters, so the wrapped adapter's own notices reach the
 * RecyclerView at unchanged positions.
 */
package l.c.e.k.loading;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import l.c.e.layout.ViewBuilder;

import java.util.List;

/**
 * Wrapper adapter which appends a loading item after the items of the wrapped adapter. The item is hidden in
 * state 2 and shows its progress bar in state 0.
 */
public class LoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final RecyclerView.Adapter wrappedAdapter;
    /**
     * 0 shows the spinner, 1 keeps an empty footer row, and 2 removes the footer.
     */
    public int loadingState = 1;

    public LoadingAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public int getItemCount() {
        // With 10 wrapped items, states 0 and 1 give 11 and state 2 gives 10.
        return wrappedAdapter.getItemCount() + (loadingState != 2 ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        if (position >= wrappedAdapter.getItemCount())
            return RecyclerView.NO_ID;
        else
            return wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is reserved for the footer; a wrapped item of type 1 would be built and
        // bound as a footer.
        if (position == wrappedAdapter.getItemCount()) {
            return 1;
        }
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView binds through this payload form, so all binding happens here; the wrapped
        // adapter's payload method falls back to its two-argument one by default.
        if (!(holder instanceof LoadingViewHolder)) {
            wrappedAdapter.onBindViewHolder(holder, position, payloads);
            return;
        }

        LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        // Only state 0 shows the spinner; state 1 leaves an empty 48dp row.
        loadingViewHolder.progressBar.setVisibility(loadingState == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unused
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            Context context = parent.getContext();

            ViewBuilder<FrameLayout> containerBuilder = new ViewBuilder<>(new FrameLayout(context));
            containerBuilder.spec.id = LoadingViewHolder.LOADING_LAYOUT_ID;
            containerBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            containerBuilder.setHeightWithUnit(48, TypedValue.COMPLEX_UNIT_DIP);
            FrameLayout container = containerBuilder.build();

            ViewBuilder<ProgressBar> progressBarBuilder = new ViewBuilder<>(new ProgressBar(context));
            progressBarBuilder.spec.id = LoadingViewHolder.PROGRESS_BAR_ID;
            progressBarBuilder.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            progressBarBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            progressBarBuilder.spec.listener = new LoadingViewBinder(context);
            ProgressBar progressBar = progressBarBuilder.build();

            container.addView(progressBar);
            // Copies width and height into FrameLayout params so gravity can centre the bar.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(progressBar
                    .getLayoutParams());
            layoutParams.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(layoutParams);

            viewHolder = new LoadingViewHolder(container);
        } else {
            viewHolder = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // The footer holder returns false, so RecyclerView won't recycle a footer whose state is
        // stuck.
        return !(holder instanceof LoadingViewHolder) && wrappedAdapter
                .onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof LoadingViewHolder))
            wrappedAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        boolean isLoadingHolder = holder instanceof LoadingViewHolder;
        wrappedAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof LoadingViewHolder))
            wrappedAdapter.onViewRecycled(holder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Register the observer on this adapter and on the wrapped adapter
        super.registerAdapterDataObserver(observer);
        // Positions line up because the footer comes after every wrapped item.
        wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        wrappedAdapter.unregisterAdapterDataObserver(observer);
    }

    /**
     * With 10 wrapped items: 1 to 2 removes position 10, 2 to 0 inserts it, and 1 to 0 changes it
     * so the footer rebinds with the spinner. Setting the current state again sends nothing.
     */
    public void setLoadingState(int loadingState) {
        if (this.loadingState == loadingState)
            return;

        boolean wasVisible = this.loadingState != 2;
        boolean isVisible = loadingState != 2;

        this.loadingState = loadingState;

        int insertPosition = wrappedAdapter.getItemCount();
        if (wasVisible == isVisible) {
            notifyItemChanged(insertPosition);
        } else if (wasVisible) {
            notifyItemRemoved(insertPosition);
        } else {
            notifyItemInserted(insertPosition);
        }
    }

    /**
     * View holder for the loading item.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Generated once when the class loads and unique among generated ids; the holder
         * constructor uses PROGRESS_BAR_ID to find the bar.
         */
        public static final int LOADING_LAYOUT_ID;
        public static final int PROGRESS_BAR_ID;

        static {
            LOADING_LAYOUT_ID = ViewCompat.generateViewId();
            PROGRESS_BAR_ID = ViewCompat.generateViewId();
        }

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            // This works only for views built by onCreateViewHolder, which gives the bar
            // PROGRESS_BAR_ID.
            progressBar = itemView.findViewById(PROGRESS_BAR_ID);
        }
    }
}
