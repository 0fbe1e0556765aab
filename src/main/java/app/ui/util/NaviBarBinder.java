/*
 * Configures a top navigation bar with a shared id, a title, and a back arrow whose listener is
 * bound to that same bar.
 */
package app.ui.util;

import android.view.View;

import app.browser.ui.toolbar.NavigateBackListener;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

public class NaviBarBinder {

    /**
     * Generated once when the class loads, so every bar set up here gets this same id.
     */
    public static final int navBarId = View.generateViewId();

    public static void setupNaviBar(TopNaviBarLayout navBar, String title) {
        if (navBar == null) {
            return;
        }

        navBar.setId(navBarId);
        navBar.setTitle(title);
        navBar.setNavigationItem(R.drawable.svg_arrow_left, R.string.j_, new NavigateBackListener(navBar));
    }
}
