/*
 * Sets up a slider when the layout builder creates it. It has five steps, 0 to 4, starts at the
 * middle step 2, uses the same track and thumb drawables as the shade slider, and reports changes
 * to the presenter's FontSizeListener along with the preview text, the setting item and its list
 * position.
 */
package app.settings;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import pridelin.blink.R;
import l.c.e.layout.LayoutBuilder;
import settings.list.SettingItem;
import app.ui.util.UiUtils;

public class SwatchSeekBarSetup implements LayoutBuilder.Listener<SeekBar> {
    public final GeneralSettingsPresenter presenter;
    public final TextView preview;
    public final SettingItem item;
    public final int position;

    public SwatchSeekBarSetup(final GeneralSettingsPresenter presenter, final TextView preview, final SettingItem item, final int position) {
        super();
        this.presenter = presenter;
        this.preview = preview;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onBuilt(final SeekBar of) {
        of.setMax(4);
        of.setProgress(2);
        final Context context = presenter.getContext();
        of.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.al));
        of.setThumb(ContextCompat.getDrawable(presenter.getContext(), R.drawable.am));
        // The 2dp minimum height is converted to pixels, so it keeps the same physical size at any
        // screen density.
        of.setMinimumHeight(UiUtils.dpToPx(presenter.getContext(), 2.0F));
        of.setOnSeekBarChangeListener(presenter.new FontSizeListener(preview, item, position));
    }
}
