/*
 * Single-method callback that receives a task's outcome as an untyped Object.
 */
package app.browser.cache;

public interface ResultCallback {
    void onResult(Object result);
}
