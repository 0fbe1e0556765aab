/*
 * Keeps one process-wide NotificationCache holding the application context, a
 * NotificationManagerCompat and a map from download id to NotificationEntry. Each entry stores an
 * int notification id derived from the long download id, its creation time on both the wall clock
 * and the elapsed clock, and a state value. PENDING_INTENT_FLAGS holds the pending-intent flags
 * for the running API level.
 */
package app.download3;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

import java.util.HashMap;

public class NotificationCache {

    public static class NotificationEntry {

        public final int id;
        // wall-clock creation time
        public long createdAt;
        // creation time on the SystemClock.elapsedRealtime() clock
        public long startedAt;
        public int state;

        public NotificationEntry(long id) {
            this.createdAt = System.currentTimeMillis();
            this.startedAt = SystemClock.elapsedRealtime();
            // XORs the two 32-bit halves into an int: ids below 2^31 map to themselves (42 stays
            // 42), and distinct ids may collide.
            this.id = (int) (id ^ (id >>> 32));
        }

    }

    /**
     * FLAG_IMMUTABLE is added only from API level M on.
     */
    public static final int PENDING_INTENT_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT;
    public static volatile NotificationCache instance;
    public final Context context;
    public final NotificationManagerCompat notificationManager;
    public final HashMap<Long, NotificationEntry> entries;

    public NotificationCache(Context context) {
        this.context = context.getApplicationContext();
        this.notificationManager = NotificationManagerCompat.from(this.context);
        this.entries = new HashMap<>();
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is used.
     */
    public static NotificationCache getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationCache.class) {
                if (instance == null) instance = new NotificationCache(context);
            }
        }
        return instance;
    }

}
