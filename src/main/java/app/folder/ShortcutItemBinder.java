/*
 * Styles each folder row that LayoutBuilder builds. It sets theme-resolved text and icon colors
 * and a single vertically centered line that ends in an ellipsis. It also places an 18 dp folder
 * icon at the start with 32 dp padding.
 */
package app.folder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import pridelin.blink.R;
import pridelin.blink.support.widget.TextWithIconView;

import l.c.e.layout.LayoutBuilder;
import app.ui.util.UiUtils;
import app.util.AppUtils;

public final class ShortcutItemBinder implements LayoutBuilder.Listener {

    /**
     * Holds no state, so one shared instance can style every row.
     */
    public static final ShortcutItemBinder INSTANCE = new ShortcutItemBinder();

    @Override
    public final void onBuilt(Object item) {
        TextWithIconView itemView = (TextWithIconView) item;

        Context context = itemView.getContext();
        itemView.setTextColor(AppUtils.resolveThemeAttr(context, R.attr.a4));
        itemView.setDrawableTint(AppUtils.resolveThemeAttr(context, R.attr.a2));
        itemView.setCompoundDrawablePadding(UiUtils.dpToPx(context, 32.0F));
        itemView.setDrawableSize(UiUtils.dpToPx(context, 18.0F), UiUtils.dpToPx(context, 18.0F));
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.setMaxLines(1);
        // Setting both maxLines and lines fixes the row at exactly one line high; longer text is
        // cut with the ellipsis set below.
        itemView.setLines(1);
        itemView.setEllipsize(TextUtils.TruncateAt.END);

        // The relative variant places the icon at the start edge, so it moves to the right in
        // right-to-left layouts.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                itemView,
                ContextCompat.getDrawable(itemView.getContext(), R.drawable.svg_folder),
                null,
                null,
                null);
    }
}
