// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

/** AVTransport's GetPositionInfo; the answer goes to received(). */
public abstract class GetPositionInfo extends ActionCallback {

    public GetPositionInfo(Service service) {
        super(new ActionInvocation(service, "GetPositionInfo"));
        actionInvocation.setInput("InstanceID", 0L);
    }

    /** Reads the answer's RelTime and TrackDuration. */
    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, new PositionInfo(String.valueOf(invocation.getOutput("TrackDuration")),
                String.valueOf(invocation.getOutput("RelTime"))));
    }

    public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
