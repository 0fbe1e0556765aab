package app.media.server;

import org.fourthline.cling.android.AndroidUpnpService;

/**
 * Run off the main thread once the player lets the UPnP service go: the manager stops listening
 * and forgets the service, so the next cast binds it again.
 */
public class ShutdownTask implements Runnable {
    public final MediaServerManager manager;

    public ShutdownTask(MediaServerManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AndroidUpnpService service = manager.service;
        manager.service = null;
        if (service != null) {
            service.getRegistry().removeListener(manager.registryListener);
        }
    }
}
