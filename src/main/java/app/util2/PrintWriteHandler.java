/*
 * Invocation handler for the WriteResultCallback proxy; it ignores the passed state and every
 * callback, and returns null for all of them.
 */
package app.util2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PrintWriteHandler implements InvocationHandler {

    public PrintWriteHandler(PrintState state) {
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("onWriteFinished")) {
            // nothing to do once writing has finished
        }
        return null;
    }
}
