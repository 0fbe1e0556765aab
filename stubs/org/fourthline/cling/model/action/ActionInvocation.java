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
    protected final Map<String, Object> output = new LinkedHashMap<>();

    public ActionInvocation(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    /** The input arguments in the order the action takes them. */
    public Map<String, Object> getInput() {
        return input;
    }

    public void setInput(String argumentName, Object value) {
        input.put(argumentName, value);
    }

    /** An output argument of the device's answer (null before one came). */
    public Object getOutput(String argumentName) {
        return output.get(argumentName);
    }

    public void setOutput(String argumentName, Object value) {
        output.put(argumentName, value);
    }
}
