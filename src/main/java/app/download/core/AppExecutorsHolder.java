/*
 * Holds the AppExecutors that ComponentHolder.getAppExecutors creates lazily and reuses.
 */
package app.download.core;

public class AppExecutorsHolder {
    public static volatile AppExecutorsHolder instance;
    public AppExecutors executors;
}
