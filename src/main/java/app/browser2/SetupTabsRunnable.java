/*
 * Finishes tab setup on the presenter: it closes the menu, selects a tab, and marks the presenter
 * restored. It then runs and clears the tasks queued in pending, and logs the time since
 * startTime.
 */
package app.browser2;

import android.os.SystemClock;

import java.util.Iterator;

import io.reactivex.rxjava3.functions.Action;
import timber.log.Timber;

public class SetupTabsRunnable implements Action {
    public final BrowserPresenter presenter;
    public final long startTime;
    
    public SetupTabsRunnable(BrowserPresenter presenter, long startTime) {
        this.presenter = presenter;
        this.startTime = startTime;
    }
    
    @Override
    public final void run() {
        int selectedIndex = presenter.selectedIndex;
        presenter.view.closeMenu();
        int min;
        // An index out of range falls back to the last tab: selectedIndex 7 with 3 tabs selects
        // index 2, and with no tabs the index becomes -1.
        if (selectedIndex < 0 || selectedIndex >= presenter.getTabCount()) {
            min = presenter.getTabCount() - 1;
        }
        else {
            min = presenter.selectedIndex;
        }
        presenter.view.setCurrentTab(min);
        Timber.d("is intent request: %s", new Object[] { presenter.intent });
        // Set before the queued tasks run, so any code that checks restored while they run sees
        // true.
        presenter.restored = true;
        final Iterator<Runnable> iterator = presenter.pending.iterator();
        while (iterator.hasNext()) {
            iterator.next().run();
        }
        presenter.pending.clear();
        Timber.d("BrowserPresenter::setupTabs, cost time: %d", new Object[] { SystemClock.uptimeMillis() - startTime });
    }
}
