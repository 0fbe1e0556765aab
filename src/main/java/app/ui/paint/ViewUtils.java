package app.ui.paint;

import android.content.Context;

import app.ui.util.UiUtils;

/** Sizes for the views that draw themselves, and the shared paints they use. */
public class ViewUtils {
    public static int dpToPx(Context context, float dp) {
        return UiUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return UiUtils.getScreenWidth(context);
    }

    public static int dimenToPixels(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /** Makes the shared PaintHolder once. */
    public static void prepare(Context context) {
        if (PaintHolder.shared == null) {
            PaintHolder.shared = new PaintHolder(context);
        }
    }
}
