/*
 * Rate-scores repeated requests per URL, keeping separate counts and timestamps for primary and
 * secondary requests in a map. evaluate raises a count by more the sooner a request follows the
 * last one, and reports 0 below 30, 1 at 30 and 2 above it. markRequest can force a count to 31,
 * which stays until a minute has passed since the mark.
 */
package app.cache;

import android.os.SystemClock;

import java.util.HashMap;

public class ThrottleTracker {
    public static ThrottleTracker instance;
    public final HashMap<String, ThrottleEntry> entries = new HashMap<>();

    public void markRequest(String url, boolean isPrimary, boolean fullBlock) {
        if (url == null || url.isEmpty()) {
            return;
        }
        ThrottleEntry entry = this.entries.get(url);
        if (entry == null) {
            entry = new ThrottleEntry();
        }
        // A count above 30 means the URL is already fully blocked; returning keeps the block's
        // start time unchanged.
        int currentCount = isPrimary ? entry.primaryCount : entry.secondaryCount;
        if (currentCount > 30) {
            return;
        }
        if (fullBlock) {
            if (isPrimary) {
                entry.primaryCount = 31;
            } else {
                entry.secondaryCount = 31;
            }
        }
        long currentTime = SystemClock.elapsedRealtime();
        if (isPrimary) {
            entry.primaryTime = currentTime;
        } else {
            entry.secondaryTime = currentTime;
        }
        this.entries.put(url, entry);
    }

    public int evaluate(String url, boolean isPrimary) {
        if (url.isEmpty()) {
            return 0;
        }
        ThrottleEntry entry = this.entries.get(url);
        if (entry == null) {
            entry = new ThrottleEntry();
        }
        int currentCount = isPrimary ? entry.primaryCount : entry.secondaryCount;
        long currentTime = SystemClock.elapsedRealtime();
        // A new entry has time 0, so once the clock is past one minute its first evaluation resets
        // to 0.
        long timeSinceLastRequest = currentTime - (isPrimary ? entry.primaryTime : entry.secondaryTime);
        if (timeSinceLastRequest >= 60000) {
            // Full reset once a minute or more has passed
            currentCount = 0;
        } else if (currentCount < 30) {
            // The more recent the last request, the larger the increment
            if (timeSinceLastRequest <= 5000) {
                // Starting fresh, requests 3 s apart score 0, 15, then 30, and the third returns
                // 1.
                currentCount += 15;
            } else if (timeSinceLastRequest <= 10000) {
                currentCount += 10;
            } else if (timeSinceLastRequest <= 30000) {
                currentCount += 2;
            } else {
                currentCount += 1;
            }

            if (currentCount > 30) {
                currentCount = 30;
            }
        }

        if (isPrimary) {
            entry.primaryCount = currentCount;
        } else {
            entry.secondaryCount = currentCount;
        }

        // A forced count of 31 skips the time update, so the block expires one minute after
        // markRequest, not after the last request.
        if (currentCount <= 30) {
            if (isPrimary) {
                entry.primaryTime = currentTime;
            } else {
                entry.secondaryTime = currentTime;
            }
        }
        this.entries.put(url, entry);
        if (currentCount < 30) {
            return 0;
        }
        return currentCount > 30 ? 2 : 1;
    }
}
