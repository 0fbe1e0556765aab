/*
 * Base for the design-editor panels. onCreate takes the HomeViewModel shared with the parent
 * fragment and the settings store, and subclasses read their design object from that view model in
 * their own onCreate. onViewCreated builds the RecyclerView and fills an OptionsAdapter from the
 * subclass's buildOptions. Adapter clicks and finished seek-bar drags both go to onOptionClicked.
 */
package app.design.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.design.editor.adapter.OptionsAdapter;
import app.design.editor.model.option.OptionItem;
import app.design.editor.model.option.SliderOption;
import app.home.HomeViewModel;
import app.nav.fragment.DetachableFragment;
import app.net.PageHtml;
import app.settings.store.SettingsAccessor;

import java.util.List;

import pridelin.blink.R;
import pridelin.widget.LinearLayoutPagerManager;

public abstract class OptionsFragment extends DetachableFragment implements OptionsAdapter.OptionClickListener {
    public HomeViewModel viewModel;
    public SettingsAccessor prefs;
    public RecyclerView recyclerView;
    public OptionsAdapter adapter;
    public SeekBar seekBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) view.findViewById(R.id.dc);
        this.recyclerView = list;
        // Without an item animator, the frequent notifyItemChanged calls from SeekBarListener
        // rebind rows without a change animation.
        list.setItemAnimator(null);
        // Five items per page; BitmapLoadHandler restores this count when it returns to the
        // options list.
        list.setLayoutManager(new LinearLayoutPagerManager(requireContext(), 0, 5, false));
        OptionsAdapter optionsAdapter = new OptionsAdapter(buildOptions());
        adapter = optionsAdapter;
        optionsAdapter.clickListener = this;
        list.setAdapter(optionsAdapter);

        seekBar = (SeekBar) view.findViewById(R.id.de);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the view model to the parent fragment gives every editor panel under that parent
        // the same HomeViewModel instance.
        viewModel = new ViewModelProvider(requireParentFragment()).get(HomeViewModel.class);
        prefs = PageHtml.getSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.s, container, false);
    }

    /**
     * The default ignores clicks; each subclass overrides it.
     */
    public void onOptionClicked(OptionItem option, int position) {
    }

    public abstract List<OptionItem> buildOptions();

    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        public final SliderOption option;
        public final int position;

        public SeekBarListener(SliderOption option, int position) {
            this.option = option;
            this.position = position;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A SeekBar progress starts at 0, so the slider minimum is added back. For example,
            // with min 24, progress 10 gives a value of 34.
            option.value = progress + option.min;
            adapter.notifyItemChanged(position);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Commits only when the drag ends, so intermediate moves redraw the row without
            // saving.
            onOptionClicked(option, position);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    }
}
