/*
 * Holds shared state for an overlay dialog: a list of titled actions, the dialog itself, and the
 * size and screen top of the content area measured when the helper is built. Inner listeners work
 * on that state. ItemClickListener runs an action's own listener and then dismisses the dialog.
 * ScrollDismissListener dismisses it once a swipe scroll passes 1.0. LayoutInitializer styles a
 * built LinearLayout as a horizontal row with a themed background. Both dismiss paths act only
 * while the dialog field is non-null and showing.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import app.player.controls.SwipeBackLayout;
import l.c.e.layout.LayoutBuilder;
import app.ui.util.UiUtils;
import app.util.AppUtils;
import pridelin.blink.R;

public class OverlayDialogHelper {

    public static class ActionItem {

        public final String title;
        public final View.OnClickListener clickListener;

        public ActionItem(String title, View.OnClickListener clickListener) {
            this.title = title;
            this.clickListener = clickListener;
        }
    }

    /**
     * Non-static, so its DismissRunnable can reach the enclosing helper's dialog field.
     */
    public class ScrollDismissListener extends SwipeBackLayout.EmptySwipeListener {

        public final View targetView;

        public ScrollDismissListener(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onScrolled(int direction, float scroll) {
            // Only a scroll strictly above 1.0 dismisses: 1.2 posts a dismiss, 1.0 does not. Each
            // such callback posts its own runnable, so several can queue up; the isShowing check
            // makes every one after the first do nothing.
            if (scroll > 1.0F) {
                // Posting defers the dismiss to the view's message queue, so it runs after this
                // scroll callback has returned.
                targetView.post(new DismissRunnable());
            }
        }

        public class DismissRunnable implements Runnable {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    public class ItemClickListener implements View.OnClickListener {

        public final ActionItem item;

        public ItemClickListener(ActionItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The item's own action runs before the dialog closes; an item with a null listener
            // just closes it.
            if (item.clickListener != null) {
                item.clickListener.onClick(v);
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public class LayoutInitializer implements LayoutBuilder.Listener {

        @Override
        public void onBuilt(Object target) {
            LinearLayout view = (LinearLayout) target;
            Context context = view.getContext();
            ViewCompat.setBackground(view, ContextCompat.getDrawable(context,
                    AppUtils.resolveAttrResourceId(OverlayDialogHelper.this.context, R.attr.a1)));
            view.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    public Dialog dialog;
    /**
     * The list reference is final, but its contents can still be changed.
     */
    public final List<ActionItem> items = new ArrayList<>();
    public final Context context;
    public final int topOffset;
    public final int containerHeight;
    public final int containerWidth;

    public OverlayDialogHelper(Context context) {
        this.context = context;

        int topOffset;
        int containerHeight, containerWidth;
        // The context must be an Activity, or this cast throws ClassCastException.
        View contentCtn = ((Activity) context).findViewById(R.id.fragment_container);

        if (contentCtn != null) {
            // Read once, here; if the container has not been laid out yet, both values are 0.
            containerHeight = contentCtn.getHeight();
            containerWidth = contentCtn.getWidth();

            int[] ctnLoc = new int[2];
            contentCtn.getLocationOnScreen(ctnLoc);
            // Index 1 of the location array is the container's y position on screen.
            topOffset = ctnLoc[1];
        } else {
            // With no fragment_container, the whole display size is used, and the top offset
            // becomes the status bar height.
            containerHeight = context.getResources().getDisplayMetrics().heightPixels;
            containerWidth = context.getResources().getDisplayMetrics().widthPixels;
            topOffset = UiUtils.getStatusBarHeight(context);
        }

        this.topOffset = topOffset;
        this.containerHeight = containerHeight;
        this.containerWidth = containerWidth;
    }
}
