// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

/** One service of a device, such as its AVTransport. */
public class Service {

    protected final ServiceType serviceType;
    protected Device device;

    public Service(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
