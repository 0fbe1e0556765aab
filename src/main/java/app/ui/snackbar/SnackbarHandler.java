/*
 * A process-wide Handler that shows and hides Snackbar views, keeping the active bar in
 * currentSnackbar. Message 1 adds that bar's view to its container, fades and slides it in over
 * 180 ms, posts an accessibility event 30 ms later, and schedules message 16 after the bar's
 * duration. Message 16 calls dismiss(true). dismiss either animates the view out and removes it
 * when the animation ends, or removes it at once; it then runs the dismiss callback unless the
 * action was clicked and clears currentSnackbar.
 */
package app.ui.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class SnackbarHandler extends Handler {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    public volatile static SnackbarHandler instance = null;
    public Snackbar currentSnackbar;

    public static SnackbarHandler getInstance() {
        if (instance == null) {
            synchronized (Snackbar.class) {
                if (instance == null) {
                    // The no-argument Handler constructor binds to the looper of the thread that
                    // first calls getInstance, and all messages run there.
                    instance = new SnackbarHandler();
                }
            }
        }
        return instance;
    }

    public final void animateIn(View view) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        // Starts 20px below its resting place and rises while fading in.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "translationY", 20, 0f);
        AnimatorSet snackBarAnimation = new AnimatorSet();
        snackBarAnimation.play(alpha).with(translateY);
        snackBarAnimation.setDuration(180);
        snackBarAnimation.setInterpolator(new DecelerateInterpolator());
        snackBarAnimation.start();
    }

    public class EndActionListener extends AnimatorListenerAdapter {
        public final Runnable endAction;

        public EndActionListener(Runnable endAction) {
            this.endAction = endAction;
        }

        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            endAction.run();
        }
    }

    public class RemoveViewRunnable implements Runnable {
        public final ViewGroup parent;
        public final View view;

        public RemoveViewRunnable(ViewGroup parent, View view) {
            this.parent = parent;
            this.view = view;
        }

        public void run() {
            parent.removeView(view);
        }
    }

    public void dismiss(boolean dismissAnimated) {
        if (currentSnackbar != null) {
            ViewGroup container = currentSnackbar.container;
            View view = currentSnackbar.view;
            if (container != null && view != null) {
                // The animated removal is used only when the view is on screen; otherwise the view
                // is removed at once.
                if (currentSnackbar.isShowing() && dismissAnimated) {
                    Runnable removeViewRunnable = new RemoveViewRunnable(container, view);
                    ObjectAnimator alphaOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                    ObjectAnimator translateOut = ObjectAnimator.ofFloat(view, "translationY", 0f, 20);
                    AnimatorSet snackBarAnimation = new AnimatorSet();
                    snackBarAnimation.play(alphaOut).with(translateOut);
                    snackBarAnimation.setDuration(180);
                    snackBarAnimation.setInterpolator(new DecelerateInterpolator());
                    // Removal waits for the fade to end, so the view stays attached for 180 ms
                    // after currentSnackbar is cleared.
                    snackBarAnimation.addListener(new EndActionListener(removeViewRunnable));
                    snackBarAnimation.start();
                } else {
                    container.removeView(view);
                }
                if ((currentSnackbar.dismissCallback != null) && !(currentSnackbar.actionClicked)) {
                    currentSnackbar.dismissCallback.onDismiss();
                }
                // Cleared even while the fade-out runs, so a new bar can be shown immediately.
                currentSnackbar = null;
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // Skips when the bar was dismissed, never built, or is already shown.
            if (currentSnackbar == null || (currentSnackbar.container == null || currentSnackbar.view == null) || currentSnackbar.isShowing()) {
                return;
            }
            ViewGroup container = currentSnackbar.container;
            View view = currentSnackbar.view;
            // A failed addView is only printed, and the timed dismiss below is still scheduled.
            try {
                container.addView(view);
                animateIn(view);
                view.postDelayed(new FocusRunnable(this, view), 30);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.sendMessageDelayed(this.obtainMessage(16), currentSnackbar.duration);
        } else if (msg.what != 16) {
            super.handleMessage(msg);
        } else {
            dismiss(true);
        }
    }
}
