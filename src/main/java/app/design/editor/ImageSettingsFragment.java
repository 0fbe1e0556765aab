package app.design.editor;

import android.os.Bundle;

import app.design.editor.model.option.OptionItem;
import app.design.editor.model.option.SliderOption;
import app.design.editor.model.option.SwitchOption;
import app.design.info.FavoritesDesignInfo;
import app.settings.store.DefaultFlags;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;

/**
 * Panel for the favorite tiles: width, height, corner radius and two switches kept in the flags.
 */
public class ImageSettingsFragment extends OptionsFragment {

    public FavoritesDesignInfo settings;

    @Override
    public void onOptionClicked(OptionItem option, int position) {
        if (option instanceof SliderOption) {
            int value = ((SliderOption) option).value;
        } else if (option instanceof SwitchOption) {
            boolean checked = ((SwitchOption) option).checked;
            int type = option.getType();
            if (type != 1) {
                settings.setWidth(0);
            } else if (type == 2) {
                settings.setHeight(0);
            } else if (type != 3) {
                if (type == 4) {
                    // Bit 21 of flags holds the type-4 switch.
                    settings.flags = checked ? settings.flags | 1 << 21 : settings.flags & ~(1 << 21);
                } else {
                    if (type != 5) {
                        return;
                    }
                    // Bit 22 of flags holds the type-5 switch.
                    settings.flags = checked ? settings.flags | 1 << 22 : settings.flags & ~(1 << 22);
                }
                // Flag 1 is raised only for the two bit switches.
                DefaultFlags.getInstance().setFlag(1, true);
            } else {
                settings.setRadius(0);
            }
            viewModel.saveFavorite(settings);
        }
        option.getType();
        viewModel.saveFavorite(settings);
    }

    @Override
    public List<OptionItem> buildOptions() {
        ArrayList<OptionItem> options = new ArrayList<>();
        // Width comes from the low 7 bits of flags. 0 means unset and is shown as the minimum, 24.
        options.add(new SliderOption(1, c.e.c.a.c_2.b(O0(), R.drawable.svg_swap_horizontal), Z(R.string.r9), 24, 80, (settings.flags & 127) == 0 ? 24 : settings.flags & 127, "%dpx", Z(R.string.ax), 24));
        // A height of 0 is likewise shown as 24.
        options.add(new SliderOption(2, c.e.c.a.c_2.b(O0(), R.drawable.svg_swap_vertical), Z(R.string.gz), 24, 80, settings.getHeight() == 0 ? 24 : settings.getHeight(), "%dpx", Z(R.string.ax), 24));
        // Radius is a percentage from 0 to 100.
        options.add(new SliderOption(3, c.e.c.a.c_2.b(O0(), R.drawable.svg_roundness), Z(R.string.d1), 0, 100, settings.getRadius(), "%d%%", null, -1));
        options.add(new SwitchOption(4, c.e.c.a.c_2.b(O0(), R.drawable.svg_flower), Z(R.string.g6), Z(R.string.g8), Z(R.string.g6), Z(R.string.g7), settings.isIconDisabled()));
        options.add(new SwitchOption(5, c.e.c.a.c_2.b(O0(), R.drawable.svg_colours), Z(R.string.g3), Z(R.string.g5), Z(R.string.g3), Z(R.string.g4), settings.isAnimated()));
        return options;
    }

    @Override
    public void p0(Bundle savedInstanceState) {
        super.p0(savedInstanceState);
        settings = viewModel.favoriteDesign;
    }

}
