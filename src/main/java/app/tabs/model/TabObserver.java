/*
 * Receives tab-list changes by index; TabManager calls it after adds, updates, removals and
 * selections.
 */
package app.tabs.model;

public interface TabObserver {
    void onTabSelected(int oldIndex, int newIndex);

    void onTabRemoved(int index);

    void onTabUpdated(Tab page, int index);

    void onTabsMoved(int posFrom, int posTo, int count);

    void onTabAdded(Tab page, int index);
}
