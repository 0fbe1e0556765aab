/*
 * Edits the view model's favoriteDesign through width, height and radius sliders, plus two
 * switches that toggle flag bits 21 and 22. Every handled click is persisted with
 * viewModel.saveFavorite.
 */
package app.design.editor;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.design.editor.model.option.OptionItem;
import app.design.editor.model.option.SliderOption;
import app.design.editor.model.option.SwitchOption;
import app.design.info.FavoritesDesignInfo;
import app.settings.store.DefaultFlags;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;

public class ImageSettingsFragment extends OptionsFragment {

    public FavoritesDesignInfo settings;

    @Override
    public void onOptionClicked(OptionItem option, int position) {
        // A slider left at its default is stored as 0. For example, the width slider defaults to
        // 24, so a value of 24 is saved as 0, and buildOptions turns 0 back into 24. Type 1 is
        // width, type 2 is height, and every other slider type is radius.
        if (option instanceof SliderOption) {
            SliderOption slider = (SliderOption) option;
            // A slider left on its default is stored as 0, which buildOptions shows as the default.
            int value = slider.value == slider.defaultValue ? 0 : slider.value;
            if (slider.type == 1) {
                settings.setWidth(value);
            } else if (slider.type == 2) {
                settings.setHeight(value);
            } else {
                settings.setRadius(value);
            }
        } else if (option instanceof SwitchOption) {
            boolean checked = ((SwitchOption) option).checked;
            int type = option.getType();
            // Switch types 1 to 3 reset width, height or radius to 0. Types 4 and 5 toggle a flag
            // bit and set DefaultFlags entry 1. Any other switch type returns before saving.
            if (type == 1) {
                settings.setWidth(0);
            } else if (type == 2) {
                settings.setHeight(0);
            } else if (type != 3) {
                if (type == 4) {
                    settings.flags = checked ? settings.flags | 1 << 21 : settings.flags & ~(1 << 21);
                } else {
                    if (type != 5) {
                        return;
                    }
                    settings.flags = checked ? settings.flags | 1 << 22 : settings.flags & ~(1 << 22);
                }
                DefaultFlags.getInstance().setFlag(1, true);
            } else {
                settings.setRadius(0);
            }
            viewModel.saveFavorite(settings);
        }
        option.getType();
        // Persists slider edits; handled switches, which already saved inside the branch, save a
        // second time here.
        viewModel.saveFavorite(settings);
    }

    @Override
    public List<OptionItem> buildOptions() {
        ArrayList<OptionItem> options = new ArrayList<>();
        // Width reads the low seven bits of flags directly, while height uses getHeight; both
        // range over 24..80 and show a stored 0 as 24.
        options.add(new SliderOption(1, ContextCompat.getDrawable(requireContext(), R.drawable.svg_swap_horizontal), getString(R.string.r9), 24, 80, (settings.flags & 127) == 0 ? 24 : settings.flags & 127, "%dpx", getString(R.string.ax), 24));
        options.add(new SliderOption(2, ContextCompat.getDrawable(requireContext(), R.drawable.svg_swap_vertical), getString(R.string.gz), 24, 80, settings.getHeight() == 0 ? 24 : settings.getHeight(), "%dpx", getString(R.string.ax), 24));
        // Radius spans 0..100 with no default value, so onOptionClicked stores it unchanged.
        options.add(new SliderOption(3, ContextCompat.getDrawable(requireContext(), R.drawable.svg_roundness), getString(R.string.d1), 0, 100, settings.getRadius(), "%d%%", null, -1));
        options.add(new SwitchOption(4, ContextCompat.getDrawable(requireContext(), R.drawable.svg_flower), getString(R.string.g6), getString(R.string.g8), getString(R.string.g6), getString(R.string.g7), settings.isIconDisabled()));
        options.add(new SwitchOption(5, ContextCompat.getDrawable(requireContext(), R.drawable.svg_colours), getString(R.string.g3), getString(R.string.g5), getString(R.string.g3), getString(R.string.g4), settings.isAnimated()));
        return options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = viewModel.favoriteDesign;
    }

}
