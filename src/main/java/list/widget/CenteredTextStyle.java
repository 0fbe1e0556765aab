package list.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import l.c.e.layout.LayoutBuilder;
import app.util.AppUtils;
import pridelin.blink.R;

/**
 * {@link LayoutBuilder.Listener} to apply to TextView instances.
 * Forces a single line of text and sets the gravity of the text
 * to center_vertical.
 * 
 * Defines the default style transformations.
 */
public final class CenteredTextStyle implements LayoutBuilder.Listener {

    public static final CenteredTextStyle instance = new CenteredTextStyle();


    @Override
    public final void onBuilt(Object view) {
        TextView tv = (TextView) view;
        int id = ViewIds.titleId;

        Context ctx = tv.getContext();
        tv.setTextColor(AppUtils.resolveThemeAttr(ctx, R.attr.a4));
        // Centers the line vertically when the view gets more height than one line needs.
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setMaxLines(1);
        // Pixel unit, so the dimension value is used unscaled.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getPixelSize(ctx, R.dimen.a5));
        // As in the single line style, the height is fixed at one line and overflow ends in an
        // ellipsis.
        tv.setLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
    }
}
