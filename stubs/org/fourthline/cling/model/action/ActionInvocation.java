// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.fourthline.cling.model.meta.Service;

/** A named action of a service, with its input arguments. */
public class ActionInvocation {

    protected final Service service;
    protected final String actionName;
    protected final Map<String, Object> input = new LinkedHashMap<>();

    public ActionInvocation(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }

    public void setInput(String argumentName, Object value) {
        input.put(argumentName, value);
    }
}
