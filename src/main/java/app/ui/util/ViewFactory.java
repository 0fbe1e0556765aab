/*
 * Builds simple themed views in code: a centred, full-size label text view and a rectangle
 * drawable with two rounded corners. Both take their colours from theme attributes through
 * AppUtils.resolveThemeAttr.
 */
package app.ui.util;

import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppUtils;
import pridelin.blink.R;

public class ViewFactory {

    public static TextView createLabelView(Context context, String label, String desc) {
        TextView textView = new TextView(context);
        textView.setTextColor(AppUtils.resolveThemeAttr(context, R.attr.a5));
        // The size is in scaled pixels, so it follows the user's font scale.
        textView.setTextSize(COMPLEX_UNIT_SP, 22f);
        textView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setText(label);
        textView.setContentDescription(desc);

        // 20dp in pixels, passed with 0 to AppUtils.setSymmetricPadding.
        int vp = UiUtils.dpToPx(context, 20f);
        AppUtils.setSymmetricPadding(textView, 0, vp);
        // NO_ID leaves the view without an id, so findViewById cannot match it.
        textView.setId(View.NO_ID);
        return textView;
    }

    // Rounds the top corners when top is true, otherwise the bottom corners.
    public static Drawable roundedCornerDrawable(Context ctx, boolean top) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        int radius = ctx.getResources().getDimensionPixelSize(R.dimen.radius_size);
        if (top) {
            // GradientDrawable reads radii as x/y pairs in the order top-left, top-right,
            // bottom-right, bottom-left, so the first four values round the top two corners and
            // the last four the bottom two.
            gd.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        }
        else {
            gd.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        }
        gd.setColor(AppUtils.resolveThemeAttr(ctx, R.attr.a0));
        return gd;
    }
}
