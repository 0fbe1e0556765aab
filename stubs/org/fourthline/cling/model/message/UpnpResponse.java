// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.model.message;

/** The device's answer to an action, handed to a failing callback (null when none came). */
public class UpnpResponse {
}
