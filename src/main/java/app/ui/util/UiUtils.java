/*
 * Provides static helpers for view and window work: dp-to-pixel conversion, switching fullscreen
 * and system-bar icon modes across API levels, reading screen metrics, adding clear icons to text
 * fields, wrapping fragment content in a swipe-back container, shaking a view, styling scrollbar
 * thumbs and mixing colours. Several helpers cast the context they get to Activity, so they need
 * an Activity context. The clear-icon helper attaches one watcher and one touch listener from this
 * package to the same EditText, choosing the left or right pair by layout direction.
 */
package app.ui.util;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.player.controls.SwipeBackLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UiUtils {

    /**
     * Generated once at class load and given to every swipe-back container built by
     * wrapInScrollContainer, so all of them share this id.
     */
    public static final int viewId = View.generateViewId();

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 18dp at density 2.75 gives 49.5
     * + 0.5 = 50px. Zero returns early without touching resources.
     */
    public static int dpToPx(Context ctx, float dp) {
        if (dp == 0) return 0;
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Window attributes are updated first on every API level; from API 30 the insets controller
     * hides or shows the bars and the method returns, otherwise the legacy system UI flags are
     * applied.
     */
    public static void setFullscreen(Window window, boolean fullscreen, boolean hideNavbar) {
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // Short-edges mode lets fullscreen content extend into a display cutout; leaving
            // fullscreen restores the default mode.
            attrs.layoutInDisplayCutoutMode = fullscreen ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES :
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }
        window.setAttributes(attrs);

        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(!fullscreen);
            WindowInsetsController insetsCtrl = window.getInsetsController();

            if (insetsCtrl != null) {
                if (fullscreen) {
                    // With hideNavbar false only the status bar is hidden; leaving fullscreen
                    // shows both bars either way.
                    insetsCtrl.hide(hideNavbar ? WindowInsets.Type.systemBars() : WindowInsets.Type.statusBars());
                }
                else {
                    insetsCtrl.show(WindowInsets.Type.systemBars());
                }
                return;
            }
        }
        // Fallback for older versions or when no insets controller is available
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        if (fullscreen) {
            if (hideNavbar) {
                flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            // Flags are ORed into the current visibility, so bits set elsewhere are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flag);
        }
        else {
            // Leaving fullscreen clears the navigation flags even when entering did not set them.
            flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flag);
        }
    }

    public static boolean isFullscreen(Context ctx) {
        Activity activity = getActivity(ctx);
        if (activity == null) {
            return false;
        }
        Window window = activity.getWindow();
        // Reads only the window's FLAG_FULLSCREEN bit, which setFullscreen keeps in step; a
        // context that does not unwrap to an Activity gives false.
        return window != null && WindowManager.LayoutParams.FLAG_FULLSCREEN == (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Walks the ContextWrapper chain through base contexts until it reaches an Activity; a null
     * context or one that is not a wrapper ends the walk with null.
     */
    public static Activity getActivity(Context context) {
        if (context == null || !(context instanceof ContextWrapper)) {
            return null;
        }

        return context instanceof Activity ? (Activity) context : getActivity(((ContextWrapper) context).getBaseContext());
    }

    public static int getStatusBarHeight(Context ctx) {
        // Casts the context straight to Activity; a fullscreen window shows no status bar, so 0 is
        // returned.
        if ((((Activity) ctx).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            return 0;
        }
        // Looks up the platform's status_bar_height dimension by name at run time.
        return ctx.getResources().getDimensionPixelSize(ctx.getResources().getIdentifier("status_bar_height", "dimen", "android"));
    }

    // Perceived brightness on a 0-255 scale
    public static boolean isLightColor(int color) {
        // Pure yellow (255, 255, 0) gives 76.2 + 149.7 = 225.9 and counts as light, while mid grey
        // (128, 128, 128) gives 128 and does not.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 192;
    }

    public static int getScreenHeight(final Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(final Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns the shorter side, so the result does not change with orientation.
     */
    public static int getScreenMinSize(final Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Divides the real pixel size by the horizontal and vertical dpi to get inches per side: 1080
     * by 2400 pixels at 400 dpi gives 2.7 and 6.0, so sqrt(7.29 + 36) is about 6.58 inches. The
     * context must be an Activity.
     */
    public static double getScreenDiagonalInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Point screenSize = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(screenSize);

        double x = Math.pow(screenSize.x / dm.xdpi, 2);
        double y = Math.pow(screenSize.y / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    /**
     * getRealSize reports the whole display, which can be larger than the display metrics used by
     * getScreenHeight; going through the application context lets any context be passed.
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display dm = wm.getDefaultDisplay();
        Point outPoint = new Point();
        dm.getRealSize(outPoint);
        return outPoint.y;
    }

    public static int getRealScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display dm = wm.getDefaultDisplay();
        Point outPoint = new Point();
        dm.getRealSize(outPoint);
        return outPoint.x;
    }

    /**
     * The 18dp bounds are required because the watchers use setCompoundDrawables, which draws with
     * the drawable's own bounds. setOnTouchListener replaces any touch listener the field already
     * had, while the text watcher is added alongside existing ones.
     */
    public static void addClearIcon(final EditText editText, Drawable clearIcon) {
        if (editText == null || clearIcon == null) {
            return;
        }
        Context context = editText.getContext();
        clearIcon.setBounds(0, 0, dpToPx(context, 18), dpToPx(context, 18));
        // In right-to-left layouts the icon and its touch zone go on the left, the end side of the
        // field.
        if (AppUtils.isRtlLayout(context)) {
            editText.addTextChangedListener(new LeftClearIconWatcher(editText, clearIcon));
            editText.setOnTouchListener(new ClearLeftTouchListener(editText));
        }
        else {
            editText.addTextChangedListener(new RightClearIconWatcher(editText, clearIcon));
            editText.setOnTouchListener(new ClearRightTouchListener(editText));
        }
    }

    public static View wrapInScrollContainer(Fragment fragment, View content, boolean swipeBack) {
        Context context = fragment.requireContext();
        // Uses the theme's windowBackground so the content is opaque while the swipe layout moves
        // it; if the attribute holds no resource the id is 0 and setBackgroundResource(0) removes
        // the background.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int drawableId = typedArray.getResourceId(0, 0);
        // The array must not be read after recycle, so the id is taken first.
        typedArray.recycle();
        content.setBackgroundResource(drawableId);

        if (swipeBack) {
            SwipeBackLayout swipeBackLayout = new SwipeBackLayout(context);
            swipeBackLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            swipeBackLayout.setId(viewId);
            swipeBackLayout.attachFragmentView(fragment, content);
            swipeBackLayout.setEdgeSize(-2);
            // The scroll threshold is 200dp, converted to pixels with the same dp helper.
            swipeBackLayout.setScrollThresHoldSize(dpToPx(context, 200f));
            return swipeBackLayout;
        }
        // Without swipe-back the content itself is returned, changed only by its new background.
        return content;
    }

    public static void shakeView(View view) {
        if (view == null) {
            return;
        }
        // Moves from 0 to 24dp and back; a repeat count of 2 means three passes of 280 ms, about
        // 840 ms in all, each restarting from 0.
        int distance = dpToPx(view.getContext(), 24);
        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(view, "translationX", 0, distance, 0);
        bounceAnim.setRepeatCount(2);
        bounceAnim.setRepeatMode(ValueAnimator.RESTART);
        bounceAnim.setDuration(280);

        float ctrlPt = 0.2f;
        // Both control points lie on the diagonal, (0.2, 0.2) and (0.8, 0.8), so the cubic curve
        // reduces to y = x and the timing is linear.
        TimeInterpolator interpolator = PathInterpolatorCompat.create(ctrlPt, ctrlPt, 1 - ctrlPt, 1 - ctrlPt);
        bounceAnim.setInterpolator(interpolator);
        bounceAnim.start();
    }

    /**
     * A dark value of true asks for dark status-bar icons: on API 23+ it toggles
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, and earlier versions try two vendor window extensions by
     * reflection, one after the other. A call with dark false always reports true, even when
     * nothing was set.
     */
    public static boolean setStatusBarDarkMode(Activity activity, boolean dark) {
        boolean result = false;
        // android 6.0 or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int ui = decor.getSystemUiVisibility();
            if (dark) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);
            result = true;
        }
        else {
            Class<? extends Window> claz = activity.getWindow().getClass();
            // MIUI
            try {
                // Checked reflection failures, such as a missing class, field or method, are
                // swallowed so the next approach can be tried; runtime exceptions are rethrown.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so getInt ignores the object it is given.
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = claz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
                result = true;
            }
            catch (RuntimeException e) {
                throw e;
            }
            catch (Exception ignored) {
            }
            // FLYME
            if (!result) {
                try {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                    Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                    // Both reflected fields of the platform's WindowManager.LayoutParams are made
                    // accessible before they are read or written.
                    darkFlag.setAccessible(true);
                    meizuFlags.setAccessible(true);
                    int bit = darkFlag.getInt(null);
                    int value = meizuFlags.getInt(lp);
                    if (dark) {
                        value |= bit;
                    }
                    else {
                        value &= ~bit;
                    }
                    meizuFlags.setInt(lp, value);
                    // The edited flag only takes effect once the attributes are passed back
                    // through setAttributes.
                    activity.getWindow().setAttributes(lp);
                    result = true;
                }
                catch (RuntimeException e) {
                    throw e;
                }
                catch (Exception ignored) {
                }
            }
        }
        // False only when dark icons were requested and no approach succeeded.
        return result || !dark;
    }

    /**
     * On API 27+ it toggles SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, which gives dark navigation-bar
     * icons, and returns true; below that it changes nothing and returns true only when dark is
     * false.
     */
    public static boolean setLightStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            View decor = activity.getWindow().getDecorView();
            int ui = decor.getSystemUiVisibility();
            if (dark) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decor.setSystemUiVisibility(ui);
            return true;
        }
        return !dark;
    }

    /**
     * From API 29 the public setters are used; earlier versions reach the view's private scroll
     * cache and scrollbar drawable by reflection and set both thumbs there. Any failure is printed
     * and leaves the thumbs as they were.
     */
    public static void setScrollbarThumb(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setHorizontalScrollbarThumbDrawable(drawable);
            view.setVerticalScrollbarThumbDrawable(drawable);
        }
        else {
            try {
                Field mScrollCache = View.class.getDeclaredField("mScrollCache");
                mScrollCache.setAccessible(true);
                Object scrollCache = mScrollCache.get(view);
                Field scrollBar = scrollCache.getClass().getDeclaredField("scrollBar");
                scrollBar.setAccessible(true);
                Object mScrollBar = scrollBar.get(scrollCache);
                Method method = mScrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
                method.setAccessible(true);
                method.invoke(mScrollBar, drawable);

                method = mScrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                method.setAccessible(true);
                method.invoke(mScrollBar, drawable);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null entries are skipped; setColorFilter(int) tints with the default SRC_ATOP mode.
     */
    public static void tintImages(int color, ImageView... imageViews) {
        for (ImageView imageView : imageViews) {
            if (imageView != null) {
                imageView.setColorFilter(color);
            }
        }
    }

    // Mixes the RGB channels by ratio (color1) and 1 - ratio (color2); the result is opaque.
    public static int blendColors(int color1, int color2, float ratio) {
        // Example: ratio 0.25, mixing a red of 200 with a red of 100, gives 50 + 75 = 125. The
        // alpha of both inputs is ignored, and & 0xff keeps each channel to 8 bits for Color.rgb.
        final float inverseRatio = 1f - ratio;
        float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
        return Color.rgb((int) r & 0xff, (int) g & 0xff, (int) b & 0xff);
    }

    /** The page theme colour used when a page gives none (colors.xml default_theme_color). */
    public static final int defaultColor = 0xFF455A64;
}
