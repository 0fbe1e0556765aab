package list.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import l.c.e.layout.LayoutBuilder;
import app.util.AppUtils;
import pridelin.blink.R;

/**
 * {@link LayoutBuilder.Listener} to apply to TextView instances
 * used as subtitle in a two lined text layout.
 * 
 * Defines the default style transformations.
 */
public final class SubtitleTextStyle implements LayoutBuilder.Listener {

    public static final SubtitleTextStyle instance = new SubtitleTextStyle();


    @Override
    public final void onBuilt(Object view) {
        TextView tv = (TextView) view;
        int id = ViewIds.titleId;

        Context ctx = tv.getContext();
        // Uses its own color and size attributes and sets no line limit, so long subtitles can
        // wrap.
        tv.setTextColor(AppUtils.resolveThemeAttr(ctx, R.attr.a5));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getPixelSize(ctx, R.dimen.a6));
    }
}
