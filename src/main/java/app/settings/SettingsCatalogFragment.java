package app.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import app.home.HomeFragment;
import app.script.ScriptListFragment;
import app.ui.analytics.Analytics;
import app.util2.ToolbarHelper;
import app.nav.fragment.RecyclerFragment;
import app.util.AppUtils;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;

public class SettingsCatalogFragment extends RecyclerFragment implements SettingsAdapter.OnSettingClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final List<SettingItem> list = new ArrayList<>();
        list.add(new SettingItem(11, R.drawable.svg_stats, getString(R.string.dispaly_setting)));
        list.add(new SettingItem(12, R.drawable.svg_box, getString(R.string.function_setting)));
        list.add(new SettingItem(13, R.drawable.svg_shield, getString(R.string.privacy_setting)));
        // Only ids 11, 12, 13 and 5 are built here. onItemClick2 switches on these ids, so a row
        // id with no matching case opens nothing.
        list.add(new SettingItem(5, -1, getString(R.string.m0)));

        final SettingsAdapter adapter = new SettingsAdapter(list);
        adapter.listener = this;

        final RecyclerView recyclerView = this.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void configureTopBar(TopNaviBarLayout layout) {
        ToolbarHelper.setupToolbarRes(layout, R.string.lz);
    }

    @Override
    public void onItemClick2(View view, SettingItem item, int position) {
        // Stays null for any id without a case, and then nothing happens.
        Class<?> fragmentCls = null;

        switch (item.itemId) {
            case 11: {
                // Analytics labels are sent exactly as written, including "funcation". Changing a
                // label changes the logged value.
                Analytics.instance().logAppSetting("catalog", "display");
                fragmentCls = DisplaySettingsFragment.class;
                break;
            }
            case 12: {
                Analytics.instance().logAppSetting("catalog", "funcation");
                fragmentCls = SettingsFragment.class;
                break;
            }
            case 13: {
                Analytics.instance().logAppSetting("catalog", "privacy");
                fragmentCls = PrivacyListFragment.class;
                break;
            }
            case 14: {
                // Ids 14 and 3 both log "advanced", so the logs cannot tell them apart.
                Analytics.instance().logAppSetting("catalog", "advanced");
                fragmentCls = DevelopSettingsFragment.class;
                break;
            }
            case 8: {
                fragmentCls = HomeFragment.class;
                break;
            }
            case 9: {
                fragmentCls = ScriptListFragment.class;
                break;
            }

            case 1: {
                Analytics.instance().logAppSetting("catalog", "general");
                // Id 1 opens SettingsFragment2 itself, while id 12 opens SettingsFragment.
                fragmentCls = SettingsFragment2.class;
                break;
            }

            case 3: {
                Analytics.instance().logAppSetting("catalog", "advanced");
                fragmentCls = SettingsFragment3.class;
                break;
            }
            case 2: {
                Analytics.instance().logAppSetting("catalog", "privacy");
                fragmentCls = PrivacySettingsFragment.class;
                break;
            }
            case 5: {
                Analytics.instance().logAppSetting("catalog", "about");
                fragmentCls = AboutFragment.class;
                break;
            }
        }

        if (fragmentCls != null) {
            // The simple class name is passed as the tag, so renaming a fragment class changes its
            // tag. Null is passed for the arguments.
            AppUtils.replaceFragment(this, R.id.fragment_container, fragmentCls, null, fragmentCls.getSimpleName());
        }
    }

}
