/*
 * Builds each fragment view as a vertical LinearLayout: a fixed-height top bar first, then the
 * content view from the subclass. That layout is handed to UiUtils.wrapInScrollContainer together
 * with the showTopBar flag. Subclasses must supply createContentView and may override
 * configureTopBar and showTopBar.
 */
package app.nav.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Objects;

import app.ui.util.NaviBarBinder;
import app.ui.util.UiUtils;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

public abstract class TopBarFragment extends DetachableFragment {

    public LinearLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Objects.requireNonNull(layout, "Can not initial ViewAnchor<T> with a null view");
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Assigned before createContentView runs, so a subclass can already reach contentLayout
        // from inside it.
        contentLayout = layout;

        TopNaviBarLayout topBar = new TopNaviBarLayout(requireContext(), null);
        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                requireContext().getResources().getDimensionPixelSize(R.dimen.b0));
        Objects.requireNonNull(topBar, "Can not initial ViewAnchor<T> with a null view");
        topBar.setLayoutParams(topBarParams);
        topBar.setId(NaviBarBinder.navBarId);

        // Runs before the bar is added to the layout, so a subclass sets up the bar before it is
        // attached.
        configureTopBar(topBar);

        layout.addView(topBar);
        // Added after the bar, so the content always sits below it in the vertical layout.
        contentLayout.addView(createContentView(inflater, container));
        // The wrapped view is returned, not contentLayout itself.
        return UiUtils.wrapInScrollContainer(this, contentLayout, showTopBar());
    }

    /**
     * Passed to wrapInScrollContainer; subclasses override it to return false.
     */
    public boolean showTopBar() {
        return true;
    }

    public void configureTopBar(TopNaviBarLayout topBar) {
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);


}
