/*
 * Runs one HTTP GET behind a non-cancelable loading dialog and reports the outcome through
 * handleResult. fetch starts a FetchTask on a background thread and a TimeoutWatcher on the
 * handler. The task fills connection and body, then posts result 111 or 112. The watcher ticks
 * each second and posts 113 once timeoutSeconds ticks pass. The dialog's showing state is the
 * shared signal: handleResult dismisses it, which stops the watcher at its next tick.
 */
package app.util2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import java.net.HttpURLConnection;

import app.dialog.DialogBuilder;
import app.util.AppUtils;
import pridelin.blink.R;

/**
 * 获取远程页面
 */
public class RemoteFetcher {

    public final Context context;
    public final Activity activity;

    public DialogBuilder dialog;
    public int timeoutSeconds;

    public int retryCount = 0;
    /**
     * Handler() binds to the Looper of the constructing thread, so the watcher's ticks run on that
     * thread.
     */
    public final Handler handler = new Handler();
    public final Runnable timeoutWatcher = new TimeoutWatcher();
    public String body;

    public interface ResultCallback {
        void onResult(String body);
    }

    public ResultCallback callback;
    public HttpURLConnection connection;

    public RemoteFetcher(Context context) {
        this.context = context;
        // The context must be an Activity; any other Context throws ClassCastException here.
        this.activity = (Activity) context;
        DialogBuilder builder = DialogBuilder.create(context);
        builder.setLoading(R.string.r3);
        builder.setCancelable(false);
        builder.params.canceledOnOutside = false;
        this.dialog = builder;
        // Also sets FetchTask's read timeout, which is one second shorter.
        this.timeoutSeconds = 8;
    }

    public final void handleResult(int result) {
        if (active) {
            dialog.dismiss();
        }
        switch (result) {
            case 111:
                // Fetched
                if (callback != null) {
                    // Remove tags begin with <meta
                    body = body.trim().replaceAll("<meta.*?>", "").trim();
                    callback.onResult(body);
                } else if (active) {
                    AppUtils.showPlainConfirmDialog(activity,
                                                    context.getResources().getString(R.string.ec),
                                                    context.getResources().getString(R.string.pv),
                                                    null);
                }
                break;
            case 112:
                // Response code other than 200
                if (active) {
                    AppUtils.showPlainConfirmDialog(activity,
                                                    context.getResources().getString(R.string.ec),
                                                    context.getResources().getString(R.string.ct),
                                                    null);
                }
                break;
            case 113:
                // Timed out or no network
                if (active) {
                    AppUtils.showPlainConfirmDialog(activity,
                                                    context.getResources().getString(R.string.ec),
                                                    context.getResources().getString(R.string.cy),
                                                    null);
                }
                break;
            case 114:
                // Unlike the other cases, this toast is shown whether or not active is set.
                AppUtils.showToast(context, R.string.ji);
                break;
        }
    }

    /**
     * When false, no loading or result dialog is shown or dismissed, but a set callback still
     * receives the body on result 111.
     */
    public boolean active = true;

    public void fetch(String url) {
        // A network type of 0 is reported as 113 at once, without the dialog, the watcher or a
        // background task.
        if (BrowserUtils.getNetworkType(context) == 0) {
            BrowserUtils.runIfAlive(activity, new Runnable() {
                @Override
                public void run() {
                    handleResult(113);
                }
            });
        } else {
            if (active) {
                dialog.show();
            }
            // Reset so each fetch gets the full timeout budget.
            retryCount = 0;
            handler.postDelayed(timeoutWatcher, 1000);
            BrowserUtils.runInBackground(new FetchTask(this, url));
        }
    }

    public class TimeoutWatcher implements Runnable {
        @Override
        public void run() {
            if (active) {
                Dialog shownDialog = dialog.dialog;
                if (shownDialog != null && shownDialog.isShowing()) {
                    retryCount++;
                    if (retryCount < timeoutSeconds) {
                        // With the default 8, ticks at 1 to 7 seconds repost. On the eighth tick
                        // retryCount reaches 8, so the fetch gives up about 8 seconds after it
                        // started.
                        handler.postDelayed(this, 1000);
                    } else {
                        if (connection != null) {
                            // The connection FetchTask opened is closed before the timeout result
                            // is posted.
                            connection.disconnect();
                        }
                        BrowserUtils.runIfAlive(activity, new Runnable() {
                            @Override
                            public void run() {
                                handleResult(113);
                            }
                        });
                    }
                }
            }
        }
    }
}
