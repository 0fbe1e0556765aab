// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.model.message;

/**
 * The device's answer to an action that failed, handed to a failing callback (null when no answer
 * came): the HTTP status and, from a SOAP fault, the UPnP error.
 */
public class UpnpResponse {

    protected final int statusCode;
    protected final String statusMessage;

    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "(HTTP " + statusCode + ") " + statusMessage;
    }
}
