// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

/** A device found on the network, with the services it offers. */
public class Device {

    protected final DeviceDetails details;
    protected final Service[] services;

    public Device(DeviceDetails details, Service... services) {
        this.details = details;
        this.services = services;
        for (Service service : services) {
            service.setDevice(this);
        }
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /** The first service of the given type, or null when the device has none. */
    public Service findService(ServiceType serviceType) {
        for (Service service : services) {
            if (service.getServiceType().implementsVersion(serviceType)) {
                return service;
            }
        }
        return null;
    }
}
