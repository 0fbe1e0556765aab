/*
 * Shows the top level of settings as a list of rows and, on a tap, replaces the fragment_container
 * content with the screen chosen by the row's id. onViewCreated builds the rows and attaches the
 * adapter with this fragment as its listener. onItemClick2 maps ids to fragment classes and logs
 * most taps through ConfigManager before navigating. open lets another fragment show this screen
 * the same way.
 */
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
import app.ui.config.ConfigManager;
import app.util2.ToolbarHelper;
import app.nav.fragment.RecyclerFragment;
import app.util.AppUtils;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;

public class SettingsCatalogFragment extends RecyclerFragment implements SettingsAdapter.OnSettingClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Rows appear in list order, not id order; the ids only select the case in onItemClick2.
        final List<SettingItem> list = new ArrayList<>();
        // The first three rows carry a drawable, and the rest pass -1 in that slot.
        list.add(new SettingItem(11, R.drawable.svg_stats, getString(R.string.dispaly_setting)));
        list.add(new SettingItem(12, R.drawable.svg_box, getString(R.string.function_setting)));
        list.add(new SettingItem(13, R.drawable.svg_shield, getString(R.string.privacy_setting)));
        // Every case of onItemClick2 has its row; a row id with no matching case would open nothing.
        list.add(new SettingItem(1, -1, getString(R.string.m3)));
        list.add(new SettingItem(3, -1, getString(R.string.m1)));
        list.add(new SettingItem(2, -1, getString(R.string.m5)));
        list.add(new SettingItem(14, -1, getString(R.string.develop_setting)));
        list.add(new SettingItem(8, -1, getString(R.string.m7)));
        // The favorites the home page shows: add, edit, remove and order them.
        list.add(new SettingItem(16, -1, getString(R.string.y)));
        list.add(new SettingItem(15, -1, getString(R.string.skins)));
        list.add(new SettingItem(9, -1, getString(R.string.m6)));
        list.add(new SettingItem(5, -1, getString(R.string.m0)));

        final SettingsAdapter adapter = new SettingsAdapter(list);
        adapter.listener = this;

        final RecyclerView recyclerView = this.recyclerView;
        // Orientation 1 is vertical; unlike PrivacySettingsFragment, changes here animate with
        // DefaultItemAnimator.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /** Opens the settings home over the given screen: the browser's menu item 10. */
    public static void open(androidx.fragment.app.Fragment from) {
        // Uses the class's simple name as the tag, the same way onItemClick2 tags the screens it
        // opens.
        AppUtils.replaceFragment(from, R.id.fragment_container, SettingsCatalogFragment.class, null,
                SettingsCatalogFragment.class.getSimpleName());
    }

    @Override
    public void configureTopBar(TopNaviBarLayout layout) {
        ToolbarHelper.setupToolbarRes(layout, R.string.lz);
    }

    @Override
    public void onItemClick2(View view, SettingItem item, int position) {
        // fragmentCls stays null for an id without a case, and then the tap does nothing.
        Class<? extends androidx.fragment.app.Fragment> fragmentCls = null;

        switch (item.itemId) {
            case 11: {
                // Each logged tap sends the pair ("catalog", name). The names are not unique: ids
                // 14 and 3 both log "advanced", and 13 and 2 both log "privacy".
                ConfigManager.getInstance().logAppSetting("catalog", "display");
                fragmentCls = DisplaySettingsFragment.class;
                break;
            }
            case 12: {
                ConfigManager.getInstance().logAppSetting("catalog", "funcation");
                fragmentCls = SettingsFragment.class;
                break;
            }
            case 13: {
                ConfigManager.getInstance().logAppSetting("catalog", "privacy");
                fragmentCls = PrivacyListFragment.class;
                break;
            }
            case 14: {
                ConfigManager.getInstance().logAppSetting("catalog", "advanced");
                fragmentCls = DevelopSettingsFragment.class;
                break;
            }
            // Cases 8, 16, 15 and 9 open their screens without logging.
            case 8: {
                fragmentCls = HomeFragment.class;
                break;
            }
            case 16: {
                fragmentCls = app.ui2.FavoritesFragment.class;
                break;
            }
            case 15: {
                fragmentCls = app.skin.ui.SkinListFragment.class;
                break;
            }
            case 9: {
                fragmentCls = ScriptListFragment.class;
                break;
            }

            case 1: {
                ConfigManager.getInstance().logAppSetting("catalog", "general");
                // Row 1 opens the base SettingsFragment2 class itself, while row 12 opens
                // SettingsFragment.
                fragmentCls = SettingsFragment2.class;
                break;
            }

            case 3: {
                ConfigManager.getInstance().logAppSetting("catalog", "advanced");
                fragmentCls = SettingsFragment3.class;
                break;
            }
            case 2: {
                ConfigManager.getInstance().logAppSetting("catalog", "privacy");
                fragmentCls = PrivacySettingsFragment.class;
                break;
            }
            case 5: {
                ConfigManager.getInstance().logAppSetting("catalog", "about");
                fragmentCls = AboutFragment.class;
                break;
            }
        }

        if (fragmentCls != null) {
            // The simple name of the chosen class becomes the fragment tag, for example
            // "PrivacyListFragment" for row 13.
            AppUtils.replaceFragment(this, R.id.fragment_container, fragmentCls, null, fragmentCls.getSimpleName());
        }
    }

}
