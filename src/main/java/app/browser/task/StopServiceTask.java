package app.browser.task;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

/**
 * Takes a foreground service out of the foreground, with its notification, and stops it.
 */
public class StopServiceTask implements Runnable {
    public final Service service;

    public StopServiceTask(Service service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Download task 1's notification shares the foreground notification's id (1) and replaces
        // it: while it shows (a paused task with its resume button), it is left in place.
        boolean taskShown = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification shown : manager.getActiveNotifications()) {
                taskShown |= shown.getId() == 1 && "pridelin.blink.DOWNLOAD".equals(shown.getNotification().getChannelId());
            }
        }
        if (taskShown) {
            service.stopForeground(Service.STOP_FOREGROUND_DETACH);
        } else {
            service.stopForeground(true);
        }
        service.stopSelf();
    }
}
