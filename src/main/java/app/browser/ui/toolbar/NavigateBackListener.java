package app.browser.ui.toolbar;

import android.view.View;

import pridelin.blink.support.widget.TopNaviBarLayout;

/** The back arrow of a top bar: goes back as the system back key would. */
public class NavigateBackListener implements View.OnClickListener {
    public final TopNaviBarLayout toolbar;

    public NavigateBackListener(TopNaviBarLayout toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        toolbar.navigateBack();
    }
}
