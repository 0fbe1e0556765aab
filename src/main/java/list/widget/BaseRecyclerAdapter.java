package list.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.click.DebouncedClickListener;
import l.c.e.layout.ViewBuilder;
import app.ui.util.UiUtils;
import pridelin.blink.R;
import pridelin.blink.support.widget.TextWithIconView;

import java.util.List;

/**
 * A base implementation of an adapter for lists of items of type T.
 * Automatically handles creating views without layout resources, just directly
 * in code.
 *
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    /** The strategy to use when creating the item views. */
    public final ItemSpec layoutSpec;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }


    /** The items to display in this list. Supports removal and insertion. */
    public List<T> items;

    /**
     * Both listeners are optional; null means the event is ignored.
     */
    public OnItemClickListener itemClickListener = null;
    public OnItemLongClickListener longClickListener = null;


    /**
     * Creates a new instance of the adapter, which will display the items supplied.
     *
     * @param spec The description of the item views to use
     * @param items The list of T to display in the list
     */
    public BaseRecyclerAdapter(ItemSpec spec, List<T> items) {
        // The list is kept, not copied; removeItem and insertItem modify it, so it must support
        // removal and insertion.
        layoutSpec = spec;
        this.items = items;
    }


    /**
     * Get the T at the given position.
     *
     * @param pos The position of the requested data in the adapter
     * @return The item at the given position, or null, if the position
     *         is out of range
     */
    public T getItem(int pos) {
        // Positions outside 0 to size minus one give null instead of throwing.
        if (pos >= 0 && pos < items.size())
            return items.get(pos);
        return null;
    }


    /**
     * Removes an item from the list at the given position and
     * notifies this adapter of that removal.
     *
     * @param pos The position of the item to remove
     */
    public void removeItem(int pos) {
        // Out-of-range positions are ignored and nothing is notified.
        if (pos >= 0 && pos < items.size()) {
            items.remove(pos);
            // The list changes before the notification, so the count already matches.
            notifyItemRangeRemoved(pos, 1);
        }
    }


    /**
     * Insert the given item at the given position and notifies this adapter
     * of this insertion.
     *
     * @param pos The position to insert the given item
     * @param item The item to insert in the adapter
     */
    public void insertItem(int pos, T item) {
        // pos may equal size, which appends; for a list of 3, positions 0 to 3 are accepted and 4
        // is ignored.
        if (pos >= 0 && pos <= items.size()) {
            items.add(pos, item);
            notifyItemRangeInserted(pos, 1);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseViewHolder h = (BaseViewHolder) holder;

        T content = items.get(position);
        // Subclass binding runs before the listeners are attached.
        bindItem(h, content, position);

        // New listeners on every bind replace those from the holder's previous row; both read the
        // adapter's listener fields at click time, so listeners set later still apply.
        h.itemView.setOnClickListener(new HolderClickListener(h));
        h.itemView.setOnLongClickListener(new HolderLongClickListener(this, h));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout resource if one is given, else build a default view in code.
        View view;
        Context ctx = parent.getContext();
        ViewBuilder builder;

        // A nonzero height is a layout resource to inflate; 0 builds a default view chosen by
        // width.
        switch (layoutSpec.height) {
        case 0:
            // The width field selects which default view is built.
            switch (layoutSpec.width) {
            // Single text with icon, given CONTENT_ID rather than TITLE_ID.
            case -2:
                builder = new ViewBuilder(new TextWithIconView(ctx, null));
                builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                builder.setPadding(16, 16, 16, 16, TypedValue.COMPLEX_UNIT_DIP);
                builder.params.id = ItemSpec.CONTENT_ID;
                builder.setBackground(ContextCompat.getDrawable(ctx, R.drawable.s));
                builder.params.listener = IconTextStyle.instance;
                view = builder.build();
                break;
            case -3:
            case -4:
                // -3 and -4 share the title and description views; -4 adds an icon before them.
                boolean hasIcon = layoutSpec.width == -4;
                TextView titleView;
                TextView descriptionView;

                builder = new ViewBuilder(new TextView(ctx));
                builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                builder.params.id = ItemSpec.TITLE_ID;
                builder.params.listener = SingleLineTextStyle.instance;

                titleView = (TextView) builder.build();

                builder = new ViewBuilder(new TextView(ctx));
                builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // 2dp gap between title and description.
                builder.setMargins(0, 2, 0, 0, TypedValue.COMPLEX_UNIT_DIP);
                builder.params.id = ItemSpec.DESCRIPTION_ID;
                builder.params.listener = SubtitleTextStyle.instance;

                descriptionView = (TextView) builder.build();

                if (!hasIcon) {
                    LinearLayout parentL;
                    // Align the two vertically and first set the parent for this layout.
                    builder = new ViewBuilder(new LinearLayout(ctx));
                    builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    builder.setPadding(16, 10, 16, 10, TypedValue.COMPLEX_UNIT_DIP);
                    builder.setBackground(ContextCompat.getDrawable(ctx, R.drawable.s));

                    parentL = (LinearLayout) builder.build();
                    parentL.setOrientation(LinearLayout.VERTICAL);
                    parentL.addView(titleView);
                    parentL.addView(descriptionView);
                    view = parentL;
                }
                else {
                    int titleId = ItemSpec.TITLE_ID, descriptionId = ItemSpec.DESCRIPTION_ID, iconId = ItemSpec.ICON_ID;
                    RelativeLayout parentL;
                    ImageView icon;

                    builder = new ViewBuilder(new ImageView(ctx));
                    builder.setWidthWithUnit(20, TypedValue.COMPLEX_UNIT_DIP);
                    // Height 0 is overridden: aligning to the title's top and the description's
                    // bottom stretches the icon across both lines.
                    builder.setHeight(0);
                    builder.params.id = ItemSpec.ICON_ID;

                    icon = (ImageView) builder.build();

                    // First set the parent for this layout.
                    builder = new ViewBuilder(new RelativeLayout(ctx));
                    builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    builder.setPadding(16, 10, 16, 10, TypedValue.COMPLEX_UNIT_DIP);
                    builder.setBackground(ContextCompat.getDrawable(ctx, R.drawable.s));

                    parentL = (RelativeLayout) builder.build();

                    RelativeLayout.LayoutParams params;

                    // The rules find siblings by the ids set on the builders.
                    params = new RelativeLayout.LayoutParams(icon.getLayoutParams());
                    params.addRule(RelativeLayout.ALIGN_TOP, titleId);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, descriptionId);
                    icon.setLayoutParams(params);

                    // Built from plain LayoutParams, so only width and height carry over; the
                    // start margin is set again below.
                    params = new RelativeLayout.LayoutParams(titleView.getLayoutParams());
                    params.addRule(RelativeLayout.END_OF, iconId);
                    params.setMarginStart(UiUtils.dpToPx(ctx, 16f));
                    titleView.setLayoutParams(params);

                    // Copied through the margin-aware constructor so the 2dp top margin survives;
                    // the cast requires margin params on the description.
                    ViewGroup.MarginLayoutParams baseParams2 = (ViewGroup.MarginLayoutParams) descriptionView.getLayoutParams();
                    params = new RelativeLayout.LayoutParams(baseParams2);
                    params.addRule(RelativeLayout.BELOW, titleId);
                    // Left and right alignment give the description the same horizontal extent as
                    // the title, clear of the icon and its margin.
                    params.addRule(RelativeLayout.ALIGN_LEFT, titleId);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, titleId);
                    descriptionView.setLayoutParams(params);

                    parentL.addView(icon);
                    parentL.addView(titleView);
                    parentL.addView(descriptionView);
                    view = parentL;
                }
                break;
            case -5:
                builder = new ViewBuilder(new FrameLayout(ctx));
                builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                FrameLayout parentLL = (FrameLayout) builder.build();

                builder = new ViewBuilder(new ImageView(ctx));
                // Size set directly in pixels: a 48dp square with 6dp padding on every side.
                builder.params.width = builder.toPixels(48, TypedValue.COMPLEX_UNIT_DIP);
                builder.params.height = builder.toPixels(48, TypedValue.COMPLEX_UNIT_DIP);
                builder.setPaddingAll(6, TypedValue.COMPLEX_UNIT_DIP);
                builder.params.id = ItemSpec.ICON_ID;
                builder.setBackground(ContextCompat.getDrawable(ctx, R.drawable.u));
                ImageView icon = (ImageView) builder.build();

                parentLL.addView(icon);
                // Replaced after addView with frame params that keep size and margins and center
                // the icon in the full-width frame.
                FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) icon.getLayoutParams());
                ps.gravity = Gravity.CENTER;
                icon.setLayoutParams(ps);

                view = parentLL;
                break;
            default:
                // Any other width, including -1 from matchParent, gives one centered text with
                // TITLE_ID.
                builder = new ViewBuilder(new TextView(ctx));
                builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                builder.setPadding(16, 16, 16, 16, TypedValue.COMPLEX_UNIT_DIP);
                builder.params.id = ItemSpec.TITLE_ID;
                builder.setBackground(ContextCompat.getDrawable(ctx, R.drawable.s));
                builder.params.listener = CenteredTextStyle.instance;
                view = builder.build();
            }
            break;
        default:
            // Inflate the given layout resource.
            LayoutInflater inflater = LayoutInflater.from(ctx);
            // attachToRoot is false because RecyclerView adds the view itself, while the parent
            // still supplies layout params.
            view = inflater.inflate(layoutSpec.height, parent, false);
        }

        // Runs once for each created view, from every branch, before the holder is made.
        onItemViewCreated(view);
        return new BaseViewHolder(view);
    }


    /**
     * Called for each view when it has been created. You can use this method to perform
     * any additional layout manipulation on the views, such as adding margins or
     * manipulating the text views.
     *
     * @param view The view that was just created
     */
    public void onItemViewCreated(View view) {
    }


    /**
     * Called for each visible view allowing this adapter to apply for instance
     * any text formatting.
     *
     * @param holder The {@link BaseViewHolder} for the view, to find the visible item
     *               that should display the given item
     * @param item The item that should be displayed at the given position
     * @param position The position of the item in the list
     */
    public abstract void bindItem(BaseViewHolder holder, T item, int position);


    /** Simple click listener for the items in this adapter. */
    public class HolderClickListener extends DebouncedClickListener {

        public final BaseViewHolder viewHolder;


        public HolderClickListener(BaseViewHolder vh) {
            viewHolder = vh;
        }


        @Override
        public void onDebouncedClick(View view) {
            // Read at click time, so a listener set after binding is used; without one the click
            // is dropped.
            OnItemClickListener listener = itemClickListener;
            if (listener != null)
                listener.onItemClick(view, viewHolder.getAdapterPosition());
        }

    }

    /**
     * Binds the row at position again, e.g. so that a section header above it is drawn anew; a
     * position outside the list is ignored. selected only goes along as the change's payload, as
     * OfflinePagesFragment passes FALSE: no subclass keeps a selection, and the row is bound in
     * full.
     */
    public void setItemState(int position, boolean selected) {
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position, selected);
        }
    }
}
