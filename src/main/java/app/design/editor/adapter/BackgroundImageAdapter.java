/*
 * Holds the background grid in a fixed order that buildItems sets: the theme-colour entry, the
 * image-picker entry, then the ten preset colours. selectedPosition marks the current background.
 * selectItem redraws the old and the new row, and bindItem turns the marked row's activated state
 * on.
 */
package app.design.editor.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.design.editor.model.image.ColorImageItem;
import app.design.editor.model.image.ImageItem;
import app.design.editor.model.image.PickImageItem;
import app.util.AppUtils;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import pridelin.blink.R;

/**
 * The background choices: position 0 the theme's colour (color 0), position 1 a picked image
 * (BitmapLoadHandler selects it once the image is set), then preset colours.
 */
public class BackgroundImageAdapter extends BaseRecyclerAdapter<ImageItem> {

    public static final int[] PRESET_COLORS = {0xFFF5F5F5, 0xFFFFF8E1, 0xFFE8F5E9, 0xFFE3F2FD,
            0xFFFCE4EC, 0xFF90A4AE, 0xFF455A64, 0xFF263238, 0xFF212121, 0xFF000000};

    public final Context context;
    /**
     * -1 means no entry is chosen yet, so no row is drawn activated.
     */
    public int selectedPosition = -1;

    public BackgroundImageAdapter(Context context) {
        // buildItems is static because it runs as an argument to super(), before this instance
        // exists.
        super(new ItemSpec(-5, 0), buildItems());
        this.context = context;
    }

    public static List<ImageItem> buildItems() {
        List<ImageItem> items = new ArrayList<>();
        items.add(new ColorImageItem(0, "Default"));
        items.add(new PickImageItem());
        for (int color : PRESET_COLORS) {
            // The hex text is only a label, for example 0xFF000000 gives "ff000000"; equality goes
            // by colour alone.
            items.add(new ColorImageItem(color, Integer.toHexString(color)));
        }
        return items;
    }

    /** Marks the item at position as the current background and redraws the old and new one. */
    public void selectItem(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public void bindItem(BaseViewHolder holder, ImageItem item, int position) {
        ImageView icon = holder.findView(ItemSpec.ICON_ID);
        if (item instanceof PickImageItem) {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.svg_image));
        } else {
            int color = ((ColorImageItem) item).color;
            GradientDrawable disc = new GradientDrawable();
            disc.setShape(GradientDrawable.OVAL);
            // Colour 0 is resolved from the theme at bind time, so this disc follows whichever
            // theme is current.
            disc.setColor(color == 0 ? AppUtils.resolveThemeAttr(context, R.attr.z) : color);
            disc.setStroke(1, 0xFF888888);
            icon.setImageDrawable(disc);
        }
        // The row background (R.drawable.s) marks the chosen entry while activated.
        holder.itemView.setBackgroundResource(R.drawable.s);
        // Rows are reused, so the activated state is set on every bind; otherwise a recycled row
        // could keep an old mark.
        holder.itemView.setActivated(position == selectedPosition);
    }
}
