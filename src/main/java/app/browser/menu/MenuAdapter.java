/*
 * Binds MenuItem objects into fixed-height rows that each hold one TextWithIconView. A separator
 * (negative id) is drawn as a thin tinted line, and any other entry shows an icon with its title,
 * tinted when highlighted and faded when disabled.
 */
package app.browser.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.List;

import pridelin.blink.R;
import pridelin.blink.support.widget.TextWithIconView;

import app.util.AppUtils;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import app.ui.util.UiUtils;

public class MenuAdapter extends BaseRecyclerAdapter {
    public MenuAdapter(List<MenuItem> items) {
        super(ItemSpec.fixedHeight(R.layout.a3), items);
    }

    /**
     * Returns the menu id of the item at the given position, or -1 if there is no item.
     */
    @Override
    public long getItemId(int expectedPosition) {
        // Separators also yield -1 here, because their id is -1.
        return ((MenuItem)getItem(expectedPosition)) == null ? -1 : ((MenuItem) getItem(
                expectedPosition)).id;
    }

    /**
     * Rows are recycled between separators and entries, so each branch sets its own padding,
     * alpha, height, text and draw colour rather than relying on earlier values.
     */
    @Override
    public void bindItem(final BaseViewHolder holder, Object object,
            final int position) {
        MenuItem item = (MenuItem) object;
        boolean isSep = item.id < 0 ;
        Context ctx = holder.itemView.getContext();
        TextWithIconView icon = (TextWithIconView) holder.findView(R.id.f6);

        if (isSep) {
            int paddingX = UiUtils.dpToPx(
                    icon.getContext(), 20.0f);

            int paddingY = UiUtils.dpToPx(
                    icon.getContext(), 0.0f);

            // Set the padding for the TextWithIconView
            icon.setPadding(paddingX, paddingY, paddingX, paddingY);
            int color = AppUtils.resolveThemeAttr(ctx, R.attr.a4);
            icon.setAlpha(0.4f);
            icon.setText("");
            // The separator line is 3 pixels tall, not 3 dp.
            icon.getLayoutParams().height = 3;
            icon.setDrawColor(color);
        } else {
            icon.setText(item.title);
            int color ;
            // A highlighted entry uses one colour for both the icon tint and the text. Other
            // entries tint the icon from one theme attribute and colour the text from another.
            if (item.highlighted) {
                color = ContextCompat.getColor(ctx,  R.color.v);
                icon.setDrawableTint(color);
            } else {
                color = AppUtils.resolveThemeAttr(ctx, R.attr.a2);
                icon.setDrawableTint(color);
                color = AppUtils.resolveThemeAttr(ctx, R.attr.a4);
            }
            // -2 is WRAP_CONTENT, which restores the normal row height after the row has served as
            // a separator.
            icon.getLayoutParams().height = -2;

            icon.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            int paddingX = UiUtils.dpToPx(
                    icon.getContext(), 20.0f);

            int paddingY = UiUtils.dpToPx(
                    icon.getContext(), 6.0f);

            // Set the padding for the TextWithIconView
            icon.setPadding(paddingX, paddingY, paddingX, paddingY);

            icon.setAlpha(1.0f);
            icon.setDrawColor(Color.TRANSPARENT);
            icon.setTextColor(color);
            icon.setCompoundDrawables(item.icon, null, null, null);
            icon.setEnabled(item.enabled);
            // The final alpha follows enabled: 1.0 or 0.5.
            icon.setAlpha(item.enabled ? 1.0f : 0.5f);
        }
    }
}
