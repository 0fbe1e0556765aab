/*
 * Styles a title TextView when its builder finishes. It sets the theme text color, a text size
 * from a dimension resource, and one line ellipsized at the end.
 */
package list.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import l.c.e.layout.LayoutBuilder;
import app.util.AppUtils;
import pridelin.blink.R;

/**
 * {@link LayoutBuilder.Listener} to apply to single line title TextView instances.
 * 
 * Defines the default style transformations.
 */
public final class SingleLineTextStyle implements LayoutBuilder.Listener {

    public static final SingleLineTextStyle instance = new SingleLineTextStyle();


    @Override
    public final void onBuilt(Object view) {
        TextView tv = (TextView) view;
        int id = ViewIds.titleId;

        Context ctx = tv.getContext();
        tv.setTextColor(AppUtils.resolveThemeAttr(ctx, R.attr.a4));
        tv.setMaxLines(1);
        tv.setLines(1);
        // The size comes in pixels, hence COMPLEX_UNIT_PX. Unlike the centered style, gravity is
        // left unchanged.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getPixelSize(ctx, R.dimen.a5));
        tv.setEllipsize(TextUtils.TruncateAt.END);
    }
}
