/*
 * Wraps ActivityHelper.ensureResource as a Callable so it can run where a Callable is expected,
 * yielding the key so later steps know which resource was handled.
 */
package app.tasks;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Runs ActivityHelper.ensureResource and returns the key
 */
public class ResourceCallable implements Callable<String> {

    public final Context context;
    public final String key;
    public final String value;

    public ResourceCallable(Context ctx, String key, String value) {
        context = ctx;
        this.key = key;
        this.value = value;
    }

    @Override
    public final String call() {
        ActivityHelper.ensureResource(context, key, value);
        return key;
    }
}
