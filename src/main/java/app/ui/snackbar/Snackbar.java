/*
 * Builds one message bar from a layout inflated into the activity's fragment container and hands
 * it to the shared SnackbarHandler to show. If the activity, message or container is missing, view
 * stays null and show does nothing. With an action label the bar stays 3500 ms, and a click runs
 * the ActionCallback before dismissing; without one the action view is hidden and the bar stays
 * 1600 ms. show cancels pending handler messages and removes any bar already showing before
 * queuing this one.
 */
package app.ui.snackbar;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pridelin.blink.R;

public class Snackbar {

   
    public ViewGroup container;
    public Activity activity;
    public View view;
    public TextView messageView;
    public TextView actionView;
    public int duration;
    /**
     * Set when the action runs, so the handler skips the dismiss callback for this bar.
     */
    public boolean actionClicked = false;
    public ActionCallback actionCallback;
    /**
     * Set to null by the constructor; SnackbarHandler.dismiss calls it unless the action was
     * clicked.
     */
    public DismissCallback dismissCallback;

    public Snackbar(Activity activity, int message, int actionMessage, ActionCallback callback) {
        this(activity, activity.getString(message), activity.getString(actionMessage), callback);
    }


    public Snackbar(Activity activity, String message, String actionMessage, ActionCallback callback) {
        this.activity = activity;
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }
        container = activity.findViewById(R.id.fragment_container);
         if (container == null) {
            return;
        }
        view = LayoutInflater.from(activity)
                .inflate(R.layout.a5, container, false);
        messageView = view.findViewById(R.id.fn);
        actionView = view.findViewById(R.id.fm);
        actionView.setAllCaps(true);
        messageView.setText(message);
        View[] allViews = {actionView};
        view.setContentDescription(message);
        // Milliseconds until the handler's timed dismiss; raised to 3500 below when an action is
        // shown.
        duration = 1600;
        this.actionCallback = callback;
        this.dismissCallback = null;

        if (TextUtils.isEmpty(actionMessage)) {
            for (View hidden : allViews) {
                if (hidden != null) {
                    hidden.setVisibility(View.GONE);
                }
            }
        }else {
            duration = 3500;
            actionView.setText(actionMessage);
            actionView.setOnClickListener(new ActionClickListener());

        }
    }

    
    public boolean isShowing() {
        return view != null && view.isShown();
    }


    
    public void show() {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        SnackbarHandler handler = SnackbarHandler.getInstance();
        // Message 1 is a pending show and 16 a pending timed dismiss; clearing both keeps an
        // earlier bar's timer from dismissing this one.
        handler.removeMessages(1);
        handler.removeMessages(16);
        // Removes the current bar without animation, which also runs its dismiss callback.
        handler.dismiss(false);
        if (activity == null || (container == null || view == null) || isShowing()) {
            return;
        }

        // The handler reads currentSnackbar when message 1 arrives, so it is set before sending.
        handler.currentSnackbar = this;
        handler.sendMessage(handler.obtainMessage(1));
    }


    
    public interface ActionCallback {

        void onAction();
    }

    
    public interface DismissCallback {

        void onDismiss();
    }

    
    public class ActionClickListener implements View.OnClickListener {

        public void onClick(View v) {
            if (actionCallback != null) {
                actionClicked = true;
                actionCallback.onAction();
            }
            // Dismisses with animation whether or not a callback exists.
            SnackbarHandler.getInstance().dismiss(true);
        }
    }
}
