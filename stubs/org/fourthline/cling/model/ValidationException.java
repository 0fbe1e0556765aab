// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.model;

/** A descriptor that parsed but does not describe a valid device or service. */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
