/*
 * Rebuilds the day headers and the rows of the offline pages list each time the observed list
 * changes. It writes header start indexes and titles into the fragment's IndexedTitles, whose
 * formatter builds each label, then replaces the adapter's items. The first time it runs while
 * pendingExport is unset, it sets the flag and scrolls to the position and offset saved under
 * OFFLINE_CACHE in BundleCache.
 */
package app.bookmarks.ui;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.format.Clock;
import app.format.IndexedTitles;
import app.ui.click.BundleCache;
import list.widget.BaseRecyclerAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class GroupedListObserver implements Observer {

    public final OfflinePagesFragment fragment;
    public GroupedListObserver(OfflinePagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object dates) {
        final List list = (List) dates;
        IndexedTitles listIndex = fragment.itemRegistry;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        int currentYear = cal.getTime().getYear();
        cal.add(Calendar.DATE, 1);
        // The boundary starts at tomorrow's midnight in seconds with dayDiff 1, so the first step
        // back lands on today's midnight with dayDiff 0.
        long dayTimestamp = cal.getTimeInMillis() / 1000L;

        int size = list.size();
        listIndex.totalSize = size;
        listIndex.titles = new String[size];
        listIndex.starts = new int[size];
        int found = 0;
        int dayDiff = 1;
        for (int i = 0, n = list.size(); i < n; i++) {
            long timestamp = ((Clock) list.get(i)).nowMillis() / 1000L;
            // Only an item older than the current boundary opens a new header. Example: items at
            // today 10:00, today 08:00 and yesterday 20:00 give starts [0, 2], with dayDiff 0 and
            // then -1.
            if (timestamp < dayTimestamp) {
                // step back day by day until the item's day is reached
                while (dayTimestamp > timestamp) {
                    cal.add(Calendar.DATE, -1);
                    dayTimestamp = cal.getTimeInMillis() / 1000L;
                    dayDiff--;
                }
                String title = listIndex.formatter.formatLabel(
                        dayTimestamp * 1000L, dayDiff, cal.getTime().getYear() == currentYear);
                listIndex.starts[found] = i;
                listIndex.titles[found] = title;
                found++;
            }
        }
        // The arrays were sized for one header per item; trimming to found keeps only the filled
        // slots, so 3 items over two days give length 2.
        listIndex.starts = Arrays.copyOf(listIndex.starts, found);
        listIndex.titles = Arrays.copyOf(listIndex.titles, found);

        BaseRecyclerAdapter adapter = fragment.adapter;
        adapter.items.clear();
        adapter.items.addAll(list);
        adapter.notifyDataSetChanged();

        if (!fragment.pendingExport) {
            // restore only once
            fragment.pendingExport = true;
            // restore position
            Bundle bundle = BundleCache.getInstance().getBundle("OFFLINE_CACHE");
            // Without a saved bundle or a laid-out recycler view nothing is restored, but the flag
            // stays set.
            if (bundle != null) {
                if (fragment.recyclerView != null && fragment.recyclerView.getLayoutManager() != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) fragment.recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(
                            bundle.getInt("position", 0),
                            bundle.getInt("offset", 0)
                    );
                }
            }
        }
    }
}
