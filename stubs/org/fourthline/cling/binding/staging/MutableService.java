// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.binding.staging;

import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;

/** A service while its descriptor is being read; build() makes the finished service. */
public class MutableService {

    public ServiceType serviceType;

    public Service build(Device device) throws ValidationException {
        if (serviceType == null) {
            throw new ValidationException("Service has no type");
        }
        Service service = new Service(serviceType);
        service.setDevice(device);
        return service;
    }
}
