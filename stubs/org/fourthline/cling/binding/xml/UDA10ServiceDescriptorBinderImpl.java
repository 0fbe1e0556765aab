// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.binding.xml;

import org.fourthline.cling.binding.staging.MutableService;
import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.Service;

/** Reads a UPnP 1.0 service descriptor (SCPD) into a described service. */
public abstract class UDA10ServiceDescriptorBinderImpl {

    public abstract <S extends Service> S describe(S undescribedService, String descriptorXml)
            throws DescriptorBindingException, ValidationException;

    /** Copies what the device descriptor already said about the service. */
    protected void hydrateBasic(MutableService descriptor, Service undescribedService) {
        descriptor.serviceType = undescribedService.getServiceType();
    }
}
