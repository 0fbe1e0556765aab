// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.registry;

import java.util.Collection;

import org.fourthline.cling.model.meta.Device;

/** The devices known so far; listeners hear of each one found or gone. */
public interface Registry {

    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    Collection<Device> getDevices();

    /** A device found on the network (the search adds what answers it). */
    void addDevice(Device device);

    void removeDevice(Device device);
}
