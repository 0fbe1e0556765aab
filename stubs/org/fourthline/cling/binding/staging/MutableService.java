// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.binding.staging;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;

/** A service while its descriptor is being read; build() makes the finished service. */
public class MutableService {

    public ServiceType serviceType;
    /** The names of the actions the descriptor lists. */
    public final List<String> actions = new ArrayList<>();

    public Service build(Device device) throws ValidationException {
        if (serviceType == null) {
            throw new ValidationException("Service has no type");
        }
        Service service = new Service(serviceType);
        service.setDevice(device);
        service.actions.addAll(actions);
        return service;
    }
}
