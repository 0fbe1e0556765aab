/*
 * Executor subtype for the background pool in AppExecutors.
 */
package app.download.core;

import java.util.concurrent.Executor;

public interface BackgroundExecutor extends Executor {
}
