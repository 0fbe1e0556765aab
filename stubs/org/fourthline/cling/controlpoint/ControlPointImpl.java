// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.controlpoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.transport.SsdpSearch;

public class ControlPointImpl implements ControlPoint {

    protected final ExecutorService executor = Executors.newCachedThreadPool();
    protected final Registry registry;

    public ControlPointImpl(Registry registry) {
        this.registry = registry;
    }

    /** Runs the callback's action off the caller's thread; the callback reports the outcome. */
    public Future execute(ActionCallback callback) {
        return executor.submit(callback);
    }

    /** Searches off the caller's thread; the devices that answer go to the registry. */
    @Override
    public void search() {
        executor.execute(new SsdpSearch(registry));
    }
}
