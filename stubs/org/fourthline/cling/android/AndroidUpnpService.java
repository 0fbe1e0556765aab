// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

/** What a client gets when it binds the UPnP service. */
public interface AndroidUpnpService {

    ControlPoint getControlPoint();

    Registry getRegistry();
}
