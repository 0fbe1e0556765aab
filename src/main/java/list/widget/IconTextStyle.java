/*
 * Styles a TextWithIconView right after it is built. It sets the theme text color and a single
 * line that is vertically centered and ellipsized at the end. It tints the icon and puts 16 dp
 * between icon and text, with 20 dp, in pixels, as both drawable sizes.
 */
package list.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import l.c.e.layout.LayoutBuilder;
import app.ui.util.UiUtils;
import app.util.AppUtils;
import pridelin.blink.R;
import pridelin.blink.support.widget.TextWithIconView;

/**
 * {@link LayoutBuilder.Listener} to apply to single line TextWithIconView instances.
 * 
 * Defines the default style transformations.
 */
public final class IconTextStyle implements LayoutBuilder.Listener {

    public static final IconTextStyle instance = new IconTextStyle();


    @Override
    public final void onBuilt(Object view) {
        TextWithIconView tv = (TextWithIconView) view;
        int id = ViewIds.titleId;

        Context ctx = tv.getContext();
        tv.setTextColor(AppUtils.resolveThemeAttr(ctx, R.attr.a4));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // setMaxLines and setLines together fix the height to one line; END ellipsizing cuts a
        // longer title.
        tv.setMaxLines(1);
        tv.setLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setDrawableTint(AppUtils.resolveThemeAttr(tv.getContext(), R.attr.a2));
        tv.setCompoundDrawablePadding(UiUtils.dpToPx(tv.getContext(), 16f));
        tv.setDrawableSize(UiUtils.dpToPx(tv.getContext(), 20f), UiUtils.dpToPx(tv.getContext(), 20f));
        // The dimension resource already yields pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled again.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getPixelSize(ctx, R.dimen.a5));
    }
}
