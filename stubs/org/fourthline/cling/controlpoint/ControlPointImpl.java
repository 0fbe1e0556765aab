// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.controlpoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ControlPointImpl implements ControlPoint {

    protected final ExecutorService executor = Executors.newCachedThreadPool();

    /** Runs the callback's action off the caller's thread; the callback reports the outcome. */
    public Future execute(ActionCallback callback) {
        return executor.submit(callback);
    }
}
