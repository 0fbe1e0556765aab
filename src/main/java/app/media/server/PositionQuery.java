/*
 * Asks the renderer for its playback position through a GetPositionInfo action. It forwards the
 * elapsed and total time to the owning MediaServerService's handler as the two int message
 * arguments.
 */
package app.media.server;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.model.PositionInfo;

/**
 * Asks the renderer where it is: posts 9 with the elapsed and total seconds, -9 on failure.
 */
public class PositionQuery extends GetPositionInfo {

    public final MediaServerService owner;

    public PositionQuery(MediaServerService owner, Service service) {
        super(service);
        this.owner = owner;
    }

    @Override
    public void received(ActionInvocation invocation, PositionInfo positionInfo) {
        // Both long second counts are narrowed to int for arg1 and arg2. A 1 h 2 min 5 s track at
        // 30 s elapsed posts 9 with arg1 30 and arg2 3725.
        owner.handler.obtainMessage(9, (int) positionInfo.getTrackElapsedSeconds(),
                (int) positionInfo.getTrackDurationSeconds()).sendToTarget();
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        owner.handler.obtainMessage(-9).sendToTarget();
    }
}
