/*
 * Settings screen for ad blocking. onAttach takes the settings accessor and the FilterController
 * from the app component, and onViewCreated builds the rows from the current settings.
 * onSettingClick either toggles a setting in place or opens the filter or script list fragment.
 * Toggling common rules only marks the screen for refresh; the filter engine is brought in line
 * with the setting when the fragment pauses.
 */
package app.download.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import app.di.AppComponent;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;
import app.settings.store.WebFlags;
import app.ui.config.ConfigManager;
import app.util2.BrowserUtils;
import app.util2.ToolbarHelper;
import pridelin.blink.BrowserApplication;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import app.filter.FilterController;
import adblock.rule.manager.FilterManager;
import app.nav.fragment.RecyclerFragment;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;
import app.util.AppUtils;

public class MenuFragment extends RecyclerFragment implements SettingsAdapter.OnSettingClickListener {

    public SettingsAdapter menuAdapter;
    /**
     * Set by the common-rules toggle; once it is set, each later pause runs the background engine
     * check.
     */
    public boolean needsRefresh = false;


    public SettingsAccessor adBlockSettings;
    public FilterController adBlockPrefs;

    @Override
    public void onPause() {
        if(needsRefresh) {
            // The background task reads the saved setting and reloads the engine only when the
            // engine's value differs, so pauses with no change cause no reload.
            BrowserUtils.runInBackground(() -> {
                FilterController filterController = this.adBlockPrefs;
                boolean useCommon = this.adBlockSettings.isUseCommonRules();

                FilterManager engine = filterController.engine;
                if(engine.useCommonRules != useCommon) {
                    engine.useCommonRules = useCommon;
                    engine.lastUrl = null;
                    engine.reload();
                }
            });
        }
        super.onPause();
    }

    @Override
    public void onSettingClick(View view, SettingItem item, int position) {
        int itemId = item.itemId;

        // Stays null for the toggle rows and is set only for rows 3 and 4; after the switch, this
        // choice decides between opening a fragment and refreshing the row.
        Class<? extends Fragment> fragmentClazz = null;

        // Ids match those given in onViewCreated. Rows 5 and 6 are informational and hit default.
        switch (itemId)
        {
            case 1: { // ad blocking on/off
                ConfigManager.getInstance().logAppSetting("general", "adblock");
                WebFlags webFlags = this.adBlockSettings.getWebFlags();
                // The value that item.toggle() returns becomes web flag 1, and the whole flags
                // object is then written back with setWebFlags.
                webFlags.setFlag(1, item.toggle());
                this.adBlockSettings.setWebFlags(webFlags);

                DefaultFlags.getInstance()
                            .setFlag(128, true);
                // The description follows the new checked state, matching how onViewCreated builds
                // this row.
                item.description = getString(item.isChecked()
                                                   ? R.string.fs
                                                   : R.string.eg);
                break;
            }
            case 2: { // use common rules
                // The engine reload is deferred to onPause, which runs it in the background.
                this.needsRefresh = true;
                this.adBlockSettings.setUseCommonRules(item.toggle());
                break;
            }

            case 3: {
                fragmentClazz = FilterListFragment.class;
                break;
            }

            case 4: {
                fragmentClazz = ScriptListFragment.class;
                break;
            }

            default:
                return;
        }

        // only for openable items
        if(fragmentClazz != null) {
            // The fragment's simple class name is used as the transaction tag.
            AppUtils.replaceFragment(this, R.id.fragment_container, fragmentClazz,
                    null, fragmentClazz.getSimpleName());
            return;
        }

        // refresh the changed row
        menuAdapter.notifyItemRangeChanged(position, 1, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ArrayList<SettingItem> items = new ArrayList<>();
        boolean adBlockEnabled = adBlockSettings.getWebFlags().isAdBlockEnabled();
        // Rows are listed in the order 1, 5, 6, 2, 4, 3; the ids, not the positions, drive
        // onSettingClick.
        items.add(new SettingItem(
                1, R.drawable.svg_not_allowed,
                getString(R.string.c3),
                getString(adBlockEnabled
                        ? R.string.fs : R.string.eg),
                true,
                adBlockEnabled));
        items.add(new SettingItem(
                5, R.drawable.svg_sticker,
                getString(R.string.ay),
                getString(R.string.ay1, adBlockSettings.getCommonRulesCount()) ));
        // getCommonRulesSize() is multiplied by 1024 before formatting, so a value of 512 is shown
        // as the size of 524288 bytes.
        items.add(new SettingItem(6, R.drawable.svg_sort_down,
                getString(R.string.ay_),
                getString(R.string.ay1_,
                        BrowserUtils.formatFileSize(adBlockSettings.getCommonRulesSize()*1024L) ) ));
        items.add(new SettingItem(2,
                getString(R.string.fp),
                getString(R.string.fq),
                adBlockSettings.isUseCommonRules() ));

        items.add(new SettingItem(4, -1,
                getString(R.string.gd),
                getString(R.string.ge) ));
        items.add(new SettingItem(3, -1,
                getString(R.string.d9),
                getString(R.string.d_) ));

        // The fragment is the adapter's click listener, so each row tap arrives at onSettingClick
        // together with the row's position.
        menuAdapter = new SettingsAdapter(items);
        menuAdapter.listener = this;

        // requires an attached context
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        // With no item animator, the notifyItemRangeChanged refresh after a toggle redraws the row
        // without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(menuAdapter);
    }

    @Override
    public void configureTopBar(TopNaviBarLayout bar) {
        ToolbarHelper.setupToolbarRes(bar, R.string.c3);
    }

    @Override
    public void onAttach(Context context) {
        // Both fields are filled here and stay null until this runs; onViewCreated and the click
        // handler use them.
        super.onAttach(context);

        AppComponent component = (AppComponent)BrowserApplication.component;
        adBlockPrefs    = component.filterControllerProvider.get();
        adBlockSettings = component.settingsProvider.get();
    }





}
