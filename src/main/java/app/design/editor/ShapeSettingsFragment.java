/*
 * Edits the view model's logoStrokeDesign. Corner radius, fill opacity and stroke opacity are
 * sliders, stroke width is packed into flag bits 21..23, and a switch controls bit 24. Each
 * handled change copies the flags into the view model's design, writes it to preferences, sets
 * DefaultFlags entry 4 and posts true to logoChanged.
 */
package app.design.editor;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.design.editor.model.option.OptionItem;
import app.design.editor.model.option.SliderOption;
import app.design.editor.model.option.SwitchOption;
import app.design.info.LogoStrokeDesignInfo;
import app.home.HomeViewModel;
import app.settings.store.DefaultFlags;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;

import timber.log.Timber;

public class ShapeSettingsFragment extends OptionsFragment {

    public LogoStrokeDesignInfo settings;

    @Override
    public void onOptionClicked(OptionItem option, int position) {
        switch (option.getType()) {
            case 1:
                settings.setRadius(((SliderOption) option).value);
                break;
            case 2:
                settings.setOpacity(((SliderOption) option).value);
                break;
            case 3:
                settings.setStrokeOpacity(((SliderOption) option).value);
                break;
            case 4: {
                int strokeWidth = ((SliderOption) option).value;
                // Three bits hold only 0..7; the slider caps at 7, and a larger value throws
                // before flags is touched. For example, width 5 gives 5 << 21 = 0xA00000, which is
                // ORed in after the old bits are cleared.
                if (strokeWidth > 7) {
                    throw new IllegalArgumentException("value can not greater than 0x7");
                }
                // stroke width is kept in bits 21..23 of the flags
                settings.flags = strokeWidth << 21 | (settings.flags &= ~0xe00000);
                break;
            }
            case 5:
                // 0xfeffffff is the complement of 0x1000000, so the unchecked branch clears only
                // bit 24.
                settings.flags = ((SwitchOption) option).checked ? settings.flags | 0x1000000 : settings.flags & 0xfeffffff;
                break;
            default:
                // Unknown types return before anything is saved or signaled.
                return;
        }
        // copy the edited flags into the view model's design and persist it
        HomeViewModel viewModel = this.viewModel;
        LogoStrokeDesignInfo design = viewModel.logoStrokeDesign;
        // settings was taken from viewModel.logoStrokeDesign in onCreate; the flags are copied to
        // whatever object that field holds now.
        design.flags = settings.flags;
        viewModel.preferences.setLogoStrokeDesign(design);
        Timber.d("search bar design info: %s", new Object[]{viewModel.logoStrokeDesign});
        DefaultFlags.getInstance().setFlag(4, true);
        viewModel.logoChanged.setValue(Boolean.TRUE);
    }

    @Override
    public List<OptionItem> buildOptions() {
        ArrayList<OptionItem> options = new ArrayList<>();
        // Radius reads the low seven bits of flags (0..127), while the slider runs 0..100.
        options.add(new SliderOption(1, ContextCompat.getDrawable(requireContext(), R.drawable.svg_roundness), getString(R.string.d1), 0, 100, settings.flags & 127, "%d%%", null, -1));
        options.add(new SliderOption(2, ContextCompat.getDrawable(requireContext(), R.drawable.svg_contrast), getString(R.string.jq), 0, 100, settings.getOpacity(), "%d%%", null, -1));
        // The list order differs from the type numbers: stroke width (type 4) comes before stroke
        // opacity (type 3), and onOptionClicked switches on the type, not the position.
        options.add(new SliderOption(4, ContextCompat.getDrawable(requireContext(), R.drawable.svg_text_line), getString(R.string.ne), 0, 7, settings.getStrokeWidth(), "%dpx", null, -1));
        options.add(new SliderOption(3, ContextCompat.getDrawable(requireContext(), R.drawable.svg_rect), getString(R.string.nd), 0, 100, settings.getStrokeOpacity(), "%d%%", null, -1));
        options.add(new SwitchOption(5, ContextCompat.getDrawable(requireContext(), R.drawable.svg_rect_fill), getString(R.string.lk), getString(R.string.ll), getString(R.string.lk), getString(R.string.lm), settings.isUsingLine()));
        return options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = viewModel.logoStrokeDesign;
    }
}
