package app.browser2;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

import app.tabs.model.Tab;
import app.tabs.model.UrlProvider;
import app.ui.snackbar.Snackbar.ActionCallback;

/**
 * View side of the browser: the tab list, the current tab, snackbars, menus and permission
 * requests.
 */
public interface BrowserView2 {
    void showUrl(String url);

    void refresh();

    int getTabCount();

    FragmentActivity getActivity();

    Context getContext();

    void closeMenu();

    boolean hasUrl(String url);

    void showSnackbar(int messageId, int actionId, ActionCallback callback);

    void reload();

    List<Tab> getTabs();

    void setTitle(String title);

    void requestPermissions(String[] permissions, String tag);

    void selectTab(int index);

    void postTask(Runnable runnable);

    int getTabAt(int index);

    Tab getCurrentTab();

    /**
     * CreateTabCallback passes the current tab count as index, which appends the tab after all
     * existing ones.
     */
    void addTab(UrlProvider provider, int index, boolean activate);

    void setCurrentTab(int index);

    void setNavigationEnabled(boolean enabled);

    void removeTab(int index);

    int getCurrentIndex();

    /** Closes the tabs showing this URL (a page that asked to be closed). */
    void removeTab(String url);

    /** The bookmark screen's own page is showing, so the toolbar's bookmark button hides. */
    void setBookmarkVisible(boolean visible);

    /** The lifecycle background work for this view is bound to. */
    LifecycleOwner getLifecycleOwner();
}
