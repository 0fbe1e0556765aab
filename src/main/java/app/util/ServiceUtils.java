package app.util;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;

/** UPnP lookups the player's casting shares. */
public class ServiceUtils {

    /** The device's service of the given UPnP type (e.g. "AVTransport"); null without device or service. */
    public static Service findService(String type, Device device) {
        return device == null ? null : device.findService(new UDAServiceType(type));
    }
}
