// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

/**
 * One action to send to a service; the control point runs it and it ends in success or failure.
 * This stand-in has no SOAP transport yet, so every run ends in failure.
 */
public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    @Override
    public void run() {
        failure(actionInvocation, null, "No UPnP transport to send " + actionInvocation.getActionName());
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
