/*
 * Configures top bars the same way each time: the shared id, a title and a back-arrow navigation
 * item whose click is handled by a NavigateBackListener built on the toolbar. The String-resource
 * variants resolve the text and delegate to setupToolbar; a null toolbar is ignored.
 */
package app.util2;

import android.view.View;

import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;

import app.browser.ui.toolbar.NavigateBackListener;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

/**
 * Class used to setup topToolbar
 */
public class ToolbarHelper {

    /**
     * Generated once when the class loads, so every toolbar set up here gets the same view id.
     */
    public static final int toolbarId = ViewCompat.generateViewId();

    public static void setupToolbar(TopNaviBarLayout toolbar, String title) {
        if (toolbar == null) {
            return;
        }

        View.OnClickListener goBack = new NavigateBackListener(toolbar);

        toolbar.setId(toolbarId);
        toolbar.setTitle(title);
        toolbar.setNavigationItem(R.drawable.svg_arrow_left, R.string.j_, goBack);
    }

    public static void setupToolbarRes(TopNaviBarLayout toolbar, @StringRes int titleRes) {
        if (toolbar == null) {
            return;
        }

        setupToolbar(toolbar, toolbar.getContext().getString(titleRes));
    }

    /**
     * Runs the full setup again, so the id and the navigation item are also reset, not only the
     * title.
     */
    public static void setTitle(TopNaviBarLayout toolbar, @StringRes int titleRes) {
        setupToolbarRes(toolbar, titleRes);
    }
}
