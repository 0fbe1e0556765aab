/*
 * Keeps the ordered list of open tabs, the index of the current one and the observers told about
 * changes. selectTab is the one place that switches focus: it pauses the old tab, restores the new
 * one and reports both as updated before announcing the selection. removeTab uses it to move focus
 * off a closing tab before the list shrinks. addTab and removeTab shift currentIndex so it stays
 * on the same tab. History storage objects are appended to one chained web event listener.
 */
package app.tabs.manager;

import android.content.Context;

import app.tabs.model.Tab;
import app.tabs.model.TabObserver;
import app.webview.client.ChainedWebEventListener;
import app.webview.client.WebEventListener;

import java.util.ArrayList;
import java.util.List;

public class TabManager implements TabManagerListener {
    public final Context context;

    /**
     * Observers are called in registration order for every add, update, removal and selection.
     */
    public final List<TabObserver> listeners = new ArrayList<>();
    public final ChainedWebEventListener history = new ChainedWebEventListener();
    public final List<Tab> tabs = new ArrayList<>();
    /**
     * -1 means no tab is selected; currentTab then returns null.
     */
    public int currentIndex = -1;
    public int nextId = 1;

    public TabManager(Context context) {
        this.context = context;
    }


    public void addHistoryEntry(WebEventListener storage) {
        // The chained listener's list may be null, so it is created on first registration.
        if (history.listeners == null) {
            history.listeners = new ArrayList<>();
        }
        history.listeners.add(storage);
    }


    public Tab currentTab() {
        return tabAt(currentIndex);
    }

    public Tab tabAt(int index) {
        // Out-of-range indexes, including the -1 of an empty selection, give null instead of
        // throwing.
        return (index < 0 || index >= tabs.size()) ? null : tabs.get(index);
    }

    /**
     * Linear search by tab id; returns -1 when no tab has that id.
     */
    public int indexOfId(int id) {
        final int size = tabs.size();
        for (int i = 0; i < size; i++) {
            if (tabs.get(i).getTabId() == id) {
                return i;
            }
        }
        return -1;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public final void notifyTabAdded(int index) {
        // Indexes with no tab are ignored, so callers can pass currentIndex even when nothing is
        // selected.
        if (index < 0 || index >= tabs.size())
            return;
        for (TabObserver listener : listeners) {
            listener.onTabAdded(tabs.get(index), index);
        }
    }

    public final void notifyTabUpdated(int index) {
        if (index < 0 || index >= tabs.size())
            return;
        for (TabObserver listener : listeners) {
            listener.onTabUpdated(tabs.get(index), index);
        }
    }


    public void removeTab(int index) {
        int size = tabs.size();

        if (index < 0 || index >= size) return;

        // Focus moves before removal, so the closing tab is paused and its neighbour restored
        // while both are still listed. Example: with tabs A, B, C and B current, removing 1
        // selects A; with A current, removing 0 selects B, and the decrement below turns its index
        // 1 into 0; with a single tab, next stays -1 and nothing is selected.
        if (index == currentIndex) {
            // Decide who gets focus next
            int next = -1;
            if (currentIndex > 0) {
                next = currentIndex - 1;
            } else if (currentIndex < --size) {
                next = currentIndex + 1;
            }

            selectTab(next);
        }

        // Covers removal before the current tab, including the tab just selected above.
        if (index < currentIndex) {
            currentIndex--;
        }

        // Cleanup
        tabs.remove(index).clear();

        if (index < 0 || index > tabs.size()) {
            return;
        }

        for (TabObserver listener : listeners) {
            listener.onTabRemoved(index);
        }

    }

    public void selectTab(int index) {
        // Reselecting the current index sends no events.
        if (index == currentIndex) {
            return;
        }

        int prevIndex = -1;
        Tab prevTab = currentTab();
        if (prevTab != null) {
            prevIndex = currentIndex;
            prevTab.pause();
            notifyTabUpdated(prevIndex);
        }

        // An out-of-range index is still stored, leaving currentTab() null; removeTab relies on
        // this with -1.
        currentIndex = index;
        if (index >= 0 && index < tabs.size()) {
            tabs.get(index).restore();
            notifyTabUpdated(currentIndex);
        }

        int curIndex = currentIndex;
        for (TabObserver listener : listeners) {
            // prevIndex is -1 when no tab was selected before.
            listener.onTabSelected(prevIndex, curIndex);
        }
    }

    /** Inserts a tab at index (the end when out of range) and reports it to the observers. */
    public int addTab(Tab tab, int index) {
        if (index < 0 || index > tabs.size()) {
            index = tabs.size();
        }
        // The selection stays on the same tab when one is inserted before it.
        if (currentIndex >= index) {
            // Example: with current 2, inserting at 1 makes current 3; inserting at 3 leaves it at
            // 2.
            currentIndex++;
        }
        tabs.add(index, tab);
        notifyTabAdded(index);
        return index;
    }

    /** Ctrl+1..9: an index with no tab behind it is ignored. */
    public void selectAt(int index) {
        if (index >= 0 && index < tabs.size()) {
            selectTab(index);
        }
    }
}
