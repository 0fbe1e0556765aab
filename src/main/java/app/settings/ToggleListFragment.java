/*
 * Shows six check rows backed by one bit mask, in which row n owns bit 1 << n; the mask is loaded
 * from the settings and written straight back to them. onAttach obtains the settings accessor from
 * the application component, and onViewCreated reads the stored mask before the adapter is
 * attached. Each tap flips one bit, saves the whole mask and rebinds that row. ToggleAdapter reads
 * the same selectedMask field, so a rebound row shows the updated bit.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.di.AppComponent;
import app.dialog.DialogBuilder;
import app.nav.fragment.RecyclerFragment;
import app.settings.store.SettingsAccessor;
import app.util2.ToolbarHelper;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import pridelin.blink.BrowserApplication;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

public class ToggleListFragment extends RecyclerFragment
{

    public BaseRecyclerAdapter<String> adapter;
    public SettingsAccessor settings;
    /**
     * Bits 0 to 5 belong to the six rows in the order they are added; taps here only ever touch
     * those bits.
     */
    public int selectedMask;

    public ToggleListFragment() {
        selectedMask = 0x0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Depends on onAttach having run first, since settings is assigned there.
        selectedMask = settings.getSelectedMask();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        List<String> dataSet = new ArrayList<>();

        // The order of these strings fixes which bit each label controls: the first row is bit 0
        // (value 1), and the sixth is bit 5 (value 32).
        dataSet.add(getString(R.string.n5));
        dataSet.add(getString(R.string.n0));
        dataSet.add(getString(R.string.n2));
        dataSet.add(getString(R.string.n1));
        dataSet.add(getString(R.string.n4));
        dataSet.add(getString(R.string.n3));

        ItemSpec spec = ItemSpec.fixedHeight(R.layout.ab);
        adapter = new ToggleAdapter(spec, dataSet);
        adapter.itemClickListener = new ItemToggleClickListener();

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void configureTopBar(TopNaviBarLayout topbar) {
        ToolbarHelper.setupToolbar(topbar, getString(R.string.p9));

        // The extra top-bar item opens a dialog with the same title and message as the prompt that
        // SettingsFragment3 shows for row 10.
        TopNaviBarLayout.NaviItem resetItem = new TopNaviBarLayout.NaviItem(0, 0, null, getString(R.string.h0));
        topbar.addNaviItem(resetItem, (v) -> showResetDialog());
    }

    public void showResetDialog() {
        DialogBuilder dialogBuilder = DialogBuilder.create(requireContext());
        dialogBuilder.setTitle(R.string.p9);
        dialogBuilder.setMessage(R.string.iq);
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        dialogBuilder.show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        BrowserApplication application = (BrowserApplication) context.getApplicationContext();
        // The static component field is cast to AppComponent, and its settings provider supplies
        // the accessor.
        settings = ((AppComponent) BrowserApplication.component).settingsProvider.get();
    }

    public class ItemToggleClickListener implements BaseRecyclerAdapter.OnItemClickListener
    {
        @Override
        public void onItemClick(View view, int position) {
            // each row owns one bit of the mask; flip it
            int value = 0x1 << position;
            int mask = selectedMask;
            // Example: with mask 5 (bits 0 and 2), a tap on row 2 gives value 4. Since 5 & 4 == 4,
            // the bit is cleared and the mask becomes 1. A tap on row 1 instead gives 5 | 2 = 7.
            int newMask = ((mask & value) == value) ? mask & ~value : mask | value;
            selectedMask = newMask;
            // The mask is saved on every tap, so there is no separate confirm step.
            settings.setSelectedMask(newMask);

            adapter.notifyItemChanged(position);
        }
    }

    public class ToggleAdapter extends BaseRecyclerAdapter<String>
    {
        public ToggleAdapter(ItemSpec spec, List<String> dataSet) {
            super(spec, dataSet);
        }

        @Override
        public void bindItem(@NonNull BaseViewHolder holder, @NonNull String arg, int position) {
            int value = 0x1 << position;
            // Uses the same bit test as the click handler: with mask 5, rows 0 and 2 are checked
            // and the rest are not.
            holder.setChecked(R.id.am, ((selectedMask & value) != 0));
            holder.setText(R.id.am, arg);
        }
    }

}
