/*
 * Sends a form POST in the background while showing a non-cancelable progress dialog and polling
 * for a timeout. post starts a PostRequest on a background thread and a RetryTask on the main
 * handler. The request stores its connection in the shared connection field and reports back
 * through an IndexedRunnable. Meanwhile RetryTask counts seconds while the dialog is showing;
 * after five it disconnects and reports result 2. showResult dismisses the dialog, then either
 * calls the PostCallback or shows a confirm dialog chosen by the result code.
 */
package app.util2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.Map;

import pridelin.blink.R;

import app.dialog.DialogBuilder;
import app.util.AppUtils;

public class PostSender {
    public final Context context;
    public final Handler handler;
    public final Activity activity;
    public final Runnable retryTask;
    public int retryCount;
    public DialogBuilder progressDialog;
    public PostCallback listener;
    public HttpURLConnection connection;

    public PostSender(Context context) {
        this.retryCount = 0;
        this.handler = new Handler();
        this.retryTask = new RetryTask();
        this.context = context;
        // The context must be an Activity; any other context makes this cast throw.
        this.activity = (Activity)context;
        DialogBuilder progressDialog = DialogBuilder.create(context);
        progressDialog.setLoading(R.string.r3);
        progressDialog.setCancelable2(false);
        progressDialog.params.canceledOnOutside = false;
        this.progressDialog = progressDialog;
    }

    public void post(String url, Map<String,String> params) {
        // When BrowserUtils reports network type 0, nothing happens: no dialog is shown and no
        // request starts.
        if(BrowserUtils.getNetworkType(this.context) != 0) {
            progressDialog.show();
            // Removing any pending RetryTask and zeroing the count restarts the five-second window
            // if post is called again while a request is outstanding.
            handler.removeCallbacks(retryTask);
            retryCount = 0;
            handler.postDelayed(retryTask, 1000);
            BrowserUtils.runInBackground(new PostRequest(this, params, url));
        }
    }

    /**
     * Result 0 goes to the listener's onRetry when one is set, and otherwise to a confirm dialog.
     * Result 2 (the timeout) and any other code each show their own confirm message.
     */
    public final void showResult(int type) {
        progressDialog.dismiss();
        String tip1 = context.getResources().getString(R.string.ec);
        String tip3 = context.getResources().getString(R.string.ec);
        if (type == 0) {
            if(listener!=null) {
                listener.onRetry();
            }else {
                AppUtils.showPlainConfirmDialog(activity, tip3, context.getResources().getString(R.string.qn), null);
            }
        } else if (type != 2) {
            AppUtils.showPlainConfirmDialog(activity, tip1, context.getResources().getString(R.string.ct), null);
        } else {
            AppUtils.showPlainConfirmDialog(activity, tip3, context.getResources().getString(R.string.cy), null);
        }
    }

    public interface PostCallback {
        void onRetry();
    }

    public class RetryTask implements Runnable {
        public void run() {
            Dialog dialog = PostSender.this.progressDialog.dialog;
            // Checking the dialog ends the polling loop once showResult has dismissed it.
            boolean showing = dialog != null && dialog.isShowing();
            if (showing) {
                PostSender sender = PostSender.this;
                sender.retryCount++;
                // Reschedules every second. Because post zeroes retryCount, the count reaches 5 on
                // the tick at about 5000 ms and falls through.
                if (sender.retryCount < 5) {
                    PostSender.this.handler.postDelayed(this, 1000);
                    return;
                }
                // gives up after five seconds without an answer
                if (PostSender.this.connection != null) {
                    // After the shared connection is disconnected, result 2 is reported through
                    // BrowserUtils.runIfAlive for the activity.
                    PostSender.this.connection.disconnect();
                }
                BrowserUtils.runIfAlive(PostSender.this.activity, new Runnable() {
                    public final void run() {
                        Toast.makeText(PostSender.this.context, "C2687t0.this.m1709j(2);", 1).show();
                        PostSender.this.showResult(2);
                    }
                });
            }
        }
    }
}
