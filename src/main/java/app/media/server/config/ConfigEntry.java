package app.media.server.config;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi multicast lock: without it Wi-Fi drops the multicast answers (SSDP) of the devices
 * looked for. Not counted, so acquire and release may each run more than once.
 */
public class ConfigEntry {
    public final WifiManager.MulticastLock lock;

    public ConfigEntry(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock = wifi == null ? null : wifi.createMulticastLock("dlna");
        if (lock != null) {
            lock.setReferenceCounted(false);
        }
    }

    public void acquire() {
        if (lock != null) {
            lock.acquire();
        }
    }

    public void release() {
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
