package app.browser.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The overlays the browser screen shows over its page (menu, tab panel, find bar, page info...) are
 * child fragments of the browser fragment; back closes the top one.
 */
public class NavigationController {
    public final Fragment host;

    public NavigationController(Fragment host) {
        this.host = host;
    }

    /** True while no overlay is open. */
    public boolean isEmpty() {
        return top() == null;
    }

    public Fragment top() {
        if (!host.isAdded()) {
            return null;
        }
        List<Fragment> fragments = host.getChildFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                return fragment;
            }
        }
        return null;
    }

    /** Closes the top overlay; false when none is open. */
    public boolean back() {
        Fragment top = top();
        if (top == null) {
            return false;
        }
        FragmentManager manager = host.getChildFragmentManager();
        manager.beginTransaction().remove(top).commitAllowingStateLoss();
        return true;
    }
}
