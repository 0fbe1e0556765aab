package app.design.editor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import app.design.editor.OptionsFragment;
import app.design.editor.model.option.OptionItem;
import app.design.editor.model.option.SliderOption;
import app.design.editor.model.option.SwitchOption;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import pridelin.blink.R;

/**
 * The options of a design panel. A tapped switch flips and a tapped button is reported to
 * clickListener at once; a tapped slider takes over the panel's seek bar, whose listener reports it
 * when the bar is let go.
 */
public class OptionsAdapter extends BaseRecyclerAdapter<OptionItem> {

    public interface OptionClickListener {
        void onOptionClicked(OptionItem option, int position);
    }

    public OptionClickListener clickListener;
    /** The slider the seek bar moves, -1 before one is tapped. */
    public int sliderPosition = -1;

    public OptionsAdapter(List<OptionItem> items) {
        super(ItemSpec.of(R.layout.design_option), items);
        itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onOptionTapped(position);
            }
        };
    }

    @Override
    public void bindItem(BaseViewHolder holder, OptionItem item, int position) {
        ((ImageView) holder.findView(R.id.option_icon)).setImageDrawable(item.icon);
        ((TextView) holder.findView(R.id.option_title)).setText(item.title);
        ((TextView) holder.findView(R.id.option_summary)).setText(item.getSummary());
        holder.itemView.setActivated(position == sliderPosition);
    }

    public void onOptionTapped(int position) {
        OptionItem item = getItem(position);
        if (item == null || clickListener == null) {
            return;
        }
        if (item instanceof SliderOption) {
            if (clickListener instanceof OptionsFragment && ((OptionsFragment) clickListener).seekBar != null) {
                OptionsFragment fragment = (OptionsFragment) clickListener;
                SliderOption slider = (SliderOption) item;
                int old = sliderPosition;
                sliderPosition = position;
                // The old listener goes first, so setting the range reports nothing.
                fragment.seekBar.setOnSeekBarChangeListener(null);
                fragment.seekBar.setMax(slider.max - slider.min);
                fragment.seekBar.setProgress(slider.value - slider.min);
                fragment.seekBar.setOnSeekBarChangeListener(fragment.new SeekBarListener(slider, position));
                notifyItemChanged(old);
                notifyItemChanged(position);
            }
            return;
        }
        if (item instanceof SwitchOption) {
            SwitchOption option = (SwitchOption) item;
            option.checked = !option.checked;
            notifyItemChanged(position);
        }
        clickListener.onOptionClicked(item, position);
    }
}
