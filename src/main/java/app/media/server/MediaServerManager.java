/*
 * Binding connection hands over the UPnP service. The manager then replays the registry's known
 * devices through registryListener and calls startupListener, which subscribes to later changes
 * and starts a search. Registry events go through handler, so devices is only touched on the main
 * thread. startupListener may run before the service is bound: it then only takes the multicast
 * lock, and it runs again on connect.
 */
package app.media.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;

import app.media.server.config.ConfigEntry;
import app.media.server.config.ConfigHolder;
import app.util.ServiceUtils;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

/**
 * The renderers (devices that play a URI: they offer AVTransport) found through the bound UPnP
 * service, one list for the app. devices changes on the main thread only, and deviceListener
 * hears of each change there.
 */
public class MediaServerManager {

    public interface DeviceListener {
        void refresh();
    }

    public static MediaServerManager instance;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public AndroidUpnpService service;
    public final ArrayList<Device> devices = new ArrayList<>();
    public DeviceListener deviceListener;
    /** Holds the Wi-Fi multicast lock while devices are looked for. */
    public ConfigHolder config;

    public static synchronized MediaServerManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps this lasting singleton from holding an activity.
            instance = new MediaServerManager(context.getApplicationContext());
        }
        return instance;
    }

    public MediaServerManager(Context context) {
        this.context = context;
    }

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (AndroidUpnpService) binder;
            // Devices found before the connection go through the same AVTransport filter as later
            // ones.
            for (Device device : service.getRegistry().getDevices()) {
                registryListener.deviceAdded(service.getRegistry(), device);
            }
            startupListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is dropped; devices keeps its entries.
            service = null;
        }
    };

    public DefaultRegistryListener registryListener = new DefaultRegistryListener() {
        @Override
        public void deviceAdded(Registry registry, final Device device) {
            // A device without AVTransport cannot play a URI, so it never enters the list.
            if (ServiceUtils.findService("AVTransport", device) == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The contains check keeps a device out of the list twice when both the replay
                    // and a registry event report it.
                    if (!devices.contains(device)) {
                        devices.add(device);
                        notifyChanged();
                    }
                }
            });
        }

        @Override
        public void deviceRemoved(Registry registry, final Device device) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // remove returns false for devices never added, such as non-renderers, so the
                    // listener hears nothing for them.
                    if (devices.remove(device)) {
                        notifyChanged();
                    }
                }
            });
        }
    };

    public final void notifyChanged() {
        if (deviceListener != null) {
            deviceListener.refresh();
        }
    }

    /** Listens for renderers and searches the network; before the service is bound, only the lock is taken. */
    public void startupListener() {
        if (config == null) {
            config = new ConfigHolder();
            config.entry = new ConfigEntry(context);
        }
        // acquire runs on every call, including the early call before binding and the one from
        // onServiceConnected.
        config.entry.acquire();
        if (service == null) {
            return;
        }
        service.getRegistry().addListener(registryListener);
        service.getControlPoint().search();
    }
}
