/*
 * Process-wide service locator. DownloadManager2 assigns taskStore, storage and fileStorage, while
 * the executors and the event repository are created on first request. getTaskStore and getStorage
 * throw a NullPointerException until their field is assigned. getRepository captures whatever
 * taskStore holds when it first runs, so the fields must be set before those getters are called.
 */
package app.download.core;

import app.download.db.TaskStore;
import download.event.DownloadObserver;
import download.event.EventDispatcher;
import app.storage.NetworkChecker;
import app.storage.OutputSinkFactory;

public class ComponentHolder {
    public static volatile ComponentHolder instance;
    public TaskStore taskStore;
    public DownloadObserver repository;
    public OutputSinkFactory storage;
    public NetworkChecker fileStorage;

    public static ComponentHolder getInstance() {
        if (instance == null) {
            synchronized (ComponentHolder.class) {
                if (instance == null) {
                    instance = new ComponentHolder();
                }
            }
        }
        return instance;
    }

    public TaskStore getTaskStore() {
        if (this.taskStore == null) {
            throwNotInitialized();
        }
        return this.taskStore;
    }

    /**
     * Creation happens in two lazy steps: first the holder singleton under its own class lock,
     * then its executors under this class's lock. Both checks repeat inside the lock, so
     * concurrent callers share one AppExecutors.
     */
    public AppExecutors getAppExecutors() {
        if (AppExecutorsHolder.instance == null) {
            synchronized (AppExecutorsHolder.class) {
                if (AppExecutorsHolder.instance == null) {
                    AppExecutorsHolder.instance = new AppExecutorsHolder();
                }
            }
        }
        AppExecutorsHolder appExecutorsHolder = AppExecutorsHolder.instance;
        if (appExecutorsHolder.executors == null) {
            synchronized (ComponentHolder.class) {
                if (appExecutorsHolder.executors == null) {
                    appExecutorsHolder.executors = new AppExecutors();
                }
            }
        }
        return appExecutorsHolder.executors;
    }

    public OutputSinkFactory getStorage() {
        if (this.storage == null) {
            throwNotInitialized();
        }
        return this.storage;
    }

    /**
     * The lock that getAppExecutors takes inside this block is the same monitor, which Java lets
     * the owning thread re-enter.
     */
    public DownloadObserver getRepository() {
        if (this.repository == null) {
            synchronized (ComponentHolder.class) {
                if (this.repository == null) {
                    this.repository = new EventDispatcher(getAppExecutors(), this.taskStore);
                }
            }
        }
        return this.repository;
    }

    /**
     * Always throws, so the getters reach their return statement only when the field is set.
     */
    public final void throwNotInitialized() {
        throw new NullPointerException("You have to call ComponmentHolder::init");
    }
}
