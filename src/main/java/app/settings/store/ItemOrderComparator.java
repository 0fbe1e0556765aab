/*
 * Sorts Upgrade steps by ascending getVersion, so version 2 comes before 7; any element that is
 * not an Upgrade fails its cast.
 */
package app.settings.store;

import java.util.Comparator;

import app.settings.upgrade.Upgrade;

public final class ItemOrderComparator implements Comparator {
    public static final ItemOrderComparator INSTANCE = new ItemOrderComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        Upgrade first = (Upgrade) obj;
        Upgrade second = (Upgrade) obj2;
        return first.getVersion() - second.getVersion();
    }
}
