// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.model.meta;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.types.ServiceType;

/** One service of a device, such as its AVTransport; its actions go to controlURL as SOAP. */
public class Service {

    protected final ServiceType serviceType;
    protected final URL controlURL;
    protected Device device;
    /** The names of its actions, once its descriptor (SCPD) has been read; empty before. */
    public final List<String> actions = new ArrayList<>();

    public Service(ServiceType serviceType) {
        this(serviceType, null);
    }

    public Service(ServiceType serviceType, URL controlURL) {
        this.serviceType = serviceType;
        this.controlURL = controlURL;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public URL getControlURL() {
        return controlURL;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
