// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.transport.SoapClient;

/**
 * One action to send to a service; the control point runs it (SOAP over HTTP to the service's
 * control URL) and it ends in success or failure, on the control point's thread.
 */
public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    @Override
    public void run() {
        UpnpResponse failed;
        try {
            failed = SoapClient.send(actionInvocation);
        } catch (Exception e) {
            failure(actionInvocation, null, "Connection error: " + e);
            return;
        }
        if (failed == null) {
            success(actionInvocation);
        } else {
            failure(actionInvocation, failed, "Error: " + failed);
        }
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
