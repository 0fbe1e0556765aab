// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

/** Told of devices as they come and go; called on the registry's thread, not the UI's. */
public interface RegistryListener {

    void remoteDeviceAdded(Registry registry, Device device);

    void remoteDeviceRemoved(Registry registry, Device device);
}
