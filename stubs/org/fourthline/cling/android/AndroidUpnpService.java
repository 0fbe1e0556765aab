// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;

/** What a client gets when it binds the UPnP service. */
public interface AndroidUpnpService {

    ControlPoint getControlPoint();
}
