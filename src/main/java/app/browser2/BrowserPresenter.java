package app.browser2;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import app.home.ErrorConsumer;
import app.settings.store.SettingsAccessor;
import app.tabs.TabState;
import app.tabs.TabStore;
import app.tabs.model.Tab;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import autodispose2.ObservableSubscribeProxy;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Restores the tabs of the last session when the browser screen starts, and saves the open tabs
 * when it goes to the background. Work that needs the tabs (an intent's URL, the first tab) waits
 * in pending until the restore has finished.
 */
public class BrowserPresenter {
    public final BrowserView2 view;
    public final SettingsAccessor model;
    public final TabStore tabStore;
    /** Index of the tab to select once the saved tabs are added; -1 selects the last tab. */
    public int selectedIndex = -1;
    /** The screen was started to show an intent's URL. */
    public boolean intent;
    public boolean restored;
    public final List<Runnable> pending = new ArrayList<>();

    public BrowserPresenter(BrowserView2 view, SettingsAccessor model, TabStore tabStore) {
        this.view = view;
        this.model = model;
        this.tabStore = tabStore;
    }

    public int getTabCount() {
        return view.getTabCount();
    }

    public Tab getCurrentTab() {
        return view.getCurrentTab();
    }

    /**
     * Loads the saved tabs off the UI thread (forceLoad: whatever the restore mode), adds each as a
     * parked tab, then selects the saved current tab and runs the pending work.
     */
    public void loadTabs(boolean forceLoad) {
        long startTime = SystemClock.uptimeMillis();
        ((ObservableSubscribeProxy) Maybe.fromCallable(new LoadTabsCallable(this, forceLoad))
                .filter(UnfinishedFilter.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new TabsLoadedCallback(this))
                .flattenAsObservable(ResultFieldExtractor.INSTANCE)
                .to(AppUtils.awaitResult(((BrowserFragment) view).getLifecycleOwner())))
                .subscribe(new CreateTabCallback(this), ErrorConsumer.INSTANCE, new SetupTabsRunnable(this, startTime));
    }

    /** Runs now when the tabs are restored, else once they are. */
    public void runWhenRestored(Runnable task) {
        if (restored) {
            task.run();
        } else {
            pending.add(task);
        }
    }

    /** The open tabs with their current index, written to the tab store in the background. */
    public void saveTabs() {
        List<Tab> tabs = view.getTabs();
        TabState state = new TabState();
        state.tabs = new ArrayList<>();
        for (Tab tab : tabs) {
            state.tabs.add(new app.tabs.model.SavedTab(tab.saveState()));
        }
        state.selectedIndex = view.getCurrentIndex();
        BrowserUtils.runInBackground(new SaveOpenTabsRunnable(this, state));
    }
}
