/*
 * Single shared instance of a Callback with no members of its own, reached through INSTANCE.
 */
package app.tasks;

import app.function.Callback;

/**
 * Stateless callback singleton
 */
public final class DefaultCallback implements Callback {

    public static final DefaultCallback INSTANCE = new DefaultCallback();
}
