// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.ControlPointImpl;

/** The bound Android service that holds the control point. */
public class AndroidUpnpServiceImpl extends Service {

    protected final ControlPoint controlPoint = new ControlPointImpl();
    protected final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {
        @Override
        public ControlPoint getControlPoint() {
            return controlPoint;
        }
    }
}
