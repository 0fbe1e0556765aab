/*
 * Click listener that forwards a click to onDebouncedClick only when the same view's last accepted
 * click was more than intervalMillis ago (300 by default). It keeps the times for each view, so
 * each view is debounced separately.
 */
package app.ui.click;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedClickListener implements View.OnClickListener {

    public final long intervalMillis;
    /**
     * Weak keys, so tracked views do not stay in memory.
     */
    public final Map<View, Long> lastClickTimes;

    public DebouncedClickListener() {
        this.intervalMillis = 300;
        this.lastClickTimes = new WeakHashMap<>();
    }

    public DebouncedClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        this.lastClickTimes = new WeakHashMap<>();
    }

    @Override
    public void onClick(View v) {
        final Long lastClickTime = lastClickTimes.get(v);
        final long currentClickTime = SystemClock.elapsedRealtime();

        // Clicks that are ignored do not move the window. With 300 ms, clicks at 1000, 1200 and
        // 1301 fire at 1000 and 1301, because 1301 - 1000 = 301 is more than 300.
        if (lastClickTime == null || Math.abs(currentClickTime - lastClickTime) > intervalMillis) {
            lastClickTimes.put(v, currentClickTime);
            onDebouncedClick(v);
        }
    }

    // Override this method to handle the debounced click event
    public abstract void onDebouncedClick(View v);
}
