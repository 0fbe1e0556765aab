/*
 * Lists three read-only rows for the app version, package and phone model, each built by splitting
 * a text at its colons into a title and a summary. Tapping the version row five times in quick
 * succession opens the log viewer.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

import app.util2.ToolbarHelper;
import app.nav.fragment.RecyclerFragment;
import app.util.AppUtils;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;

public class AboutFragment extends RecyclerFragment implements SettingsAdapter.OnSettingClickListener {

    /**
     * Number of quick taps on the version row so far; reset to 0 once the log viewer is opened.
     */
    public int clickCount = 0;

    /**
     * Time of the previous tap in ms; starting at 0 makes the first tap's gap huge, so it counts
     * as 1.
     */
    public long lastClickTime = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ArrayList<SettingItem> items = new ArrayList<>();

        // Only the first two parts are used, so a text with more colons loses the rest. For the
        // package row, "Package: x\n" gives the title "Package" and the summary " x\n", keeping
        // its leading space and newline.
        String[] textPair = AppUtils.buildAppVersionInfo(requireContext()).split(":");
        items.add(new SettingItem(101, -1, textPair[0], textPair[1]));

        final String packageName = "com.example.browser";
        textPair = String.format("Package: %s\n", packageName).split(":");
        items.add(new SettingItem(102, -1, textPair[0], textPair[1]));

        textPair = AppUtils.getPhoneModel().split(":");
        items.add(new SettingItem(103, -1, textPair[0], textPair[1]));

        final SettingsAdapter adapter = new SettingsAdapter(items);
        adapter.listener = this;

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick2(View view, SettingItem item, int position) {
        if (item.itemId == 101) {
            // five quick taps on the version item open the log viewer
            final long diff = System.currentTimeMillis() - lastClickTime;
            lastClickTime = System.currentTimeMillis();

            // Any gap above 200 ms restarts the count at 1, counting the first tap after a pause.
            // Five quick taps are then needed in total.
            if (diff <= 200L) {
                clickCount++;
            } else {
                clickCount = 1;
            }
            // Example: taps at 0, 150, 300, 450 and 600 ms give counts 1 to 5, and the fifth tap
            // opens the viewer.
            if (clickCount >= 5) {
                AppUtils.replaceFragment(this, R.id.fragment_container,
                        LogViewFragment.class, null, LogViewFragment.class.getSimpleName());
                clickCount = 0;
            }
        }
    }

    @Override
    public void configureTopBar(TopNaviBarLayout toolbar) {
        ToolbarHelper.setupToolbarRes(toolbar, R.string.m0);
    }
}
