// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

/** Hands every device that comes or goes to deviceAdded / deviceRemoved. */
public class DefaultRegistryListener implements RegistryListener {

    @Override
    public void remoteDeviceAdded(Registry registry, Device device) {
        deviceAdded(registry, device);
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, Device device) {
        deviceRemoved(registry, device);
    }

    public void deviceAdded(Registry registry, Device device) {
    }

    public void deviceRemoved(Registry registry, Device device) {
    }
}
