/*
 * Sets the height of the fragment container's first child to the window's visible height whenever
 * a layout pass changes that height, so content stays above the soft keyboard. It also hides or
 * restores the browser fragment's tools as the keyboard appears and goes. lastHeight carries the
 * previous visible height between callbacks, and keyboardShown holds the last decided keyboard
 * state. The listener field must hold a BrowserRefHolder, because the callback casts it to reach
 * the fragment.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import pridelin.blink.R;

import app.browser2.BrowserFragment;
import app.browser2.BrowserRefHolder;
import app.browser2.ViewUpdateTask;
import app.ui.util.UiUtils;

// Set visible screen height after appearing system ui for app fit
public class KeyboardResizer {
    public ViewGroup container;
    public View content;

    /**
     * Runs on each layout pass once registered with a ViewTreeObserver; it does work only when the
     * visible height differs from lastHeight.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            // With no container, the content only gets its original height back.
            if (container == null) {
                if (content != null && contentParams.height != originalHeight) {
                    contentParams.height = originalHeight;
                    content.setLayoutParams(contentParams);
                }
                return;
            }

            container.getWindowVisibleDisplayFrame(visibleFrame);
            final int usableHeight = visibleFrame.height();

            if (usableHeight != lastHeight) {
                final WindowInsetsCompat contentInsets = ViewCompat.getRootWindowInsets(content);
                final int height;

                // keyboardThreshold is 120dp in pixels; a change this small is applied directly
                // and leaves the keyboard state alone.
                if (Math.abs(lastHeight - usableHeight) <= keyboardThreshold) {
                    // Small change, not caused by the keyboard
                    height = usableHeight;
                } else {
                    if (lastHeight > usableHeight && contentInsets != null) {
                        contentInsets.isVisible(WindowInsetsCompat.Type.ime());
                    }

                    // The keyboard counts as shown only when the height shrank and the IME is
                    // reported visible or insets are unavailable. On the first pass lastHeight is
                    // 0, so the height grew and the keyboard is taken as hidden.
                    final boolean showKeyboard = lastHeight > usableHeight &&
                            (contentInsets == null || contentInsets.isVisible(WindowInsetsCompat.Type.ime()));

                    if (listener != null && showKeyboard != keyboardShown) {
                        // Hide the tools while the keyboard is shown, restore them afterwards
                        final boolean showTools = !showKeyboard;
                        final BrowserFragment fragment = ((BrowserRefHolder) listener).browser;
                        // Acts only when the tools are in the opposite state from the one wanted
                        // and no change is in progress. toolsChanging is left set on the show path
                        // and cleared at once on the hide path.
                        if (fragment.toolsHidden == showTools && !fragment.toolsChanging) {
                            fragment.toolsChanging = true;
                            if (showTools) {
                                fragment.rootView.post(new ViewUpdateTask(fragment));
                                fragment.toolsHidden = false;
                            } else {
                                // Tool and panel visibility are saved before hiding so that the
                                // restore can rebuild the same layout.
                                final boolean toolsVisible = fragment.toolsView.getVisibility() == View.VISIBLE;
                                fragment.toolsWereVisible = toolsVisible;
                                fragment.panelWasShown = fragment.panelShown;
                                if (toolsVisible) {
                                    fragment.toolsView.setVisibility(View.GONE);
                                }
                                if (fragment.panelWasShown) {
                                    fragment.closeTabs();
                                }
                                fragment.toolsChanging = false;
                                fragment.toolsHidden = true;
                            }
                        }
                        // keyboardShown is only updated when a listener is set.
                        keyboardShown = showKeyboard;
                    }

                    // Example: lastHeight 2000, usableHeight 1200 and threshold 360 give a drop of
                    // 800, so the keyboard is shown and the height becomes 1200 if allowResize is
                    // set. When the keyboard goes, or resizing is off, the original height is
                    // used.
                    height = !allowResize || !showKeyboard ? originalHeight : usableHeight;
                }

                if (height != contentParams.height) {
                    contentParams.height = height;
                    // contentParams is the content's own LayoutParams object, so changing its
                    // height and requesting layout is enough.
                    content.requestLayout();
                }

                lastHeight = usableHeight;
            }
        }
    };

    public final FrameLayout.LayoutParams contentParams;
    public final Rect visibleFrame = new Rect();
    public int lastHeight = 0;
    public int keyboardThreshold;
    public boolean allowResize = true;
    public boolean keyboardShown = false;
    public int originalHeight = 0;
    public ViewTreeObserver treeObserver;
    public KeyboardListener listener;


    public KeyboardResizer(Activity activity) {
        container = activity.findViewById(R.id.fragment_container);
        // The container's first child must use FrameLayout.LayoutParams, or the cast below throws.
        content = container.getChildAt(0);
        contentParams = (FrameLayout.LayoutParams) content.getLayoutParams();
        // Kept so the content can be restored once the keyboard hides or the container is gone.
        originalHeight = contentParams.height;
        keyboardThreshold = UiUtils.dpToPx(activity, 120.0F);
    }

    public interface KeyboardListener {
    }
}
