// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.controlpoint;

/** Sends actions to the devices found on the network. */
public interface ControlPoint {

    /** Asks the network for devices (SSDP M-SEARCH); those that answer go to the registry. */
    void search();
}
