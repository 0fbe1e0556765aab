package app.device;

import android.os.Build;

/**
 * Device information utility
 */
public class DeviceInfo {
    
    // Lower-case device manufacturer
    public static final String manufacturer = Build.MANUFACTURER.toLowerCase();
}
