/*
 * Supplies a full-size RecyclerView, wrapped in a FrameLayout, as the content placed under the top
 * bar that TopBarFragment builds. setLoading swaps that list for a label view, which is created on
 * first use and added to the same FrameLayout. Subclasses react to each real change through
 * onLoadingStateChanged. setLoading needs createContentView to have run, so recyclerView is set,
 * and needs the fragment attached, for requireContext and getString.
 */
package app.nav.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import l.c.e.layout.ViewBuilder;
import app.ui.util.ViewFactory;
import l.c.e.k.edge.GlowEdgeEffectFactory;
import pridelin.blink.R;

public class RecyclerFragment extends TopBarFragment {

    public RecyclerView recyclerView;
    public View loadingView;
    /**
     * Starts false, so an early setLoading(false) does nothing and creates no label view.
     */
    public boolean loading = false;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        ViewBuilder builder = new ViewBuilder<>(new RecyclerView(requireContext(), null));
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = (RecyclerView) builder.build();

        recyclerView.setEdgeEffectFactory(new GlowEdgeEffectFactory());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        FrameLayout content = new FrameLayout(requireContext());
        content.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(recyclerView);
        return content;
    }

    public void setLoading(boolean loading) {
        // Repeating the current state returns here, so onLoadingStateChanged fires only on a real
        // change.
        if(loading == this.loading) {
            return;
        }

        if(loading) {
            if (loadingView == null) {
                // Created on the first switch to loading and reused after that; the recycler's
                // parent is the FrameLayout from createContentView.
                loadingView = ViewFactory.createLabelView(requireContext(), "......", getString(R.string.fm));
                ((ViewGroup)recyclerView.getParent()).addView(loadingView);
            }

            loadingView.setVisibility(View.VISIBLE);
            // GONE rather than INVISIBLE, so the hidden list takes up no space next to the label.
            recyclerView.setVisibility(View.GONE);
        } else {
            if(loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            recyclerView.setVisibility(View.VISIBLE);
        }

        this.loading = loading;

        // Called after the field is updated, so an override that reads loading sees the new value.
        onLoadingStateChanged();
    }

    public void onLoadingStateChanged() {

    }
}
