package app.browser.task;

import android.app.Service;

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
        service.stopForeground(true);
        service.stopSelf();
    }
}
