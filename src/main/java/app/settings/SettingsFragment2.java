/*
 * Main settings screen. onAttach takes the settings store and filter controller from the app
 * component. onViewCreated creates a GeneralSettingsPresenter, registers its document-picker
 * launchers, computes the export date suffix and the selected search entry, then builds the rows.
 * Row clicks are forwarded unchanged to the presenter, which reaches back through the Host
 * wrapper. refreshDisplayName fills the user-agent row title asynchronously on view creation, on
 * resume and whenever the fragment becomes visible again.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import app.di.AppComponent;
import app.filter.FilterController;
import app.intent.contract.CreateDocumentContract;
import app.intent.contract.OpenDocumentContract;
import app.intent.contract.OpenDocumentTreeContract;
import app.nav.fragment.RecyclerFragment;
import app.settings.db.SettingsData;
import app.settings.store.SettingsAccessor;
import app.settings.store.WebFlags;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;
import app.util2.ToolbarHelper;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;
import pridelin.blink.BrowserApplication;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

import autodispose2.SingleSubscribeProxy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SettingsFragment2 extends RecyclerFragment implements SettingsAdapter.OnSettingClickListener {
    public SettingsAdapter adapter;
    public FilterController pageInfo;
    public SettingsAccessor settings;
    /**
     * Web flag set read in onAttach; the location-permission handler clears flag 2 on this object
     * and saves it back.
     */
    public WebFlags syncInfo;
    /**
     * Created anew in each onViewCreated. buildItems, onResume and onDestroy all depend on it
     * already being set.
     */
    public GeneralSettingsPresenter presenter;

    public int getTitleRes() {
        return R.string.m3;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        BrowserApplication app = (BrowserApplication)context.getApplicationContext();
        AppComponent appComponent = (AppComponent) BrowserApplication.component;
        settings = appComponent.settingsProvider.get();
        pageInfo = appComponent.filterControllerProvider.get();
        syncInfo = settings.getWebFlags();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The host is set before the launchers are registered, because each registration obtains
        // the fragment through p.getHostFragment().
        GeneralSettingsPresenter p = new GeneralSettingsPresenter();
        this.presenter = p;
        p.host = new Host(this);
        // Registering in onViewCreated meets the rule that activity-result launchers must be
        // registered before the fragment is started; each result callback holds the presenter.
        p.fileUriLauncher = p.getHostFragment().registerForActivityResult(new OpenDocumentTreeContract(), new UriPermissionConsumer(p));
        p.openDocumentLauncher = p.getHostFragment().registerForActivityResult(new OpenDocumentContract(), new UriConsumer2(p));
        p.importLauncher = p.getHostFragment().registerForActivityResult(new OpenDocumentContract(), new UriConsumer(p));
        // The two create-document launchers differ by MIME type: text/plain results go to
        // WriteUriCallbackChecked and text/html results go to WriteUriCallback.
        p.createDocumentLauncher = p.getHostFragment().registerForActivityResult(new CreateDocumentContract("text/plain"), new WriteUriCallbackChecked(p));
        p.textLauncher = p.getHostFragment().registerForActivityResult(new CreateDocumentContract("text/html"), new WriteUriCallback(p));
        p.settingsFlags = p.getSettings().getWebFlags();

        Locale locale = Locale.getDefault();
        // The pattern yields eight digits, four for the year then two each for month and day with
        // no separators, using the device's current time and default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", locale);
        long currentTimeMillis = System.currentTimeMillis();
        p.exportSuffix = format.format(new Date(currentTimeMillis));

        // select the entry matching the stored id
        p.searchResults = LocaleIconUtils.buildLanguageOptions(p.getContext());
        // Linear search for the option whose id equals the stored default entry id. If none
        // matches, searchIndex keeps whatever value it already had.
        int entryId = p.getSettings().getDefaultEntryId();
        int size = p.searchResults.size();
        for (int i = 0; i < size; i++) {
            if (p.searchResults.get(i).id == entryId) {
                p.searchIndex = i;
                break;
            }
        }

        // buildItems needs the presenter to be ready, since it reads the selected entry name and
        // the browser package labels from it.
        adapter = new SettingsAdapter(buildItems());
        adapter.listener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // disable item animations
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // Starts the background lookup that later fills in row 2's description.
        refreshDisplayName();
    }


    /**
     * Dispatch click events to GeneralSettingsPresenter.
     */
    @Override
    public void onItemClick(View view, SettingItem item, int position) {
        presenter.onItemClick(view, item, position);
    }

    @Override
    public void configureTopBar(TopNaviBarLayout topbar) {
        ToolbarHelper.setupToolbarRes(topbar, getTitleRes());
    }

    /**
     * Builds rows in display order, ids 1 to 24 with row 25 placed right after row 11. Most
     * descriptions are items of a string array indexed by a stored setting.
     */
    public List<SettingItem> buildItems() {
        List<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(1, -1,
                requireContext().getString(R.string.m2)));
        items.add(new SettingItem(2, -1,
                requireContext().getString(R.string.b5),
                AppUtils.getStringArrayItem(requireContext(), R.array.o, settings.getUserAgentId()-1)));
        items.add(new SettingItem(3, -1,
                requireContext().getString(R.string.co)));
        items.add(new SettingItem(4, -1,
                requireContext().getString(R.string.c3)));
        items.add(new SettingItem(5, -1,
                requireContext().getString(R.string.me)));
        items.add(new SettingItem(6, -1,
                requireContext().getString(R.string.a9)));
        items.add(new SettingItem(7, -1,
                requireContext().getString(R.string.gq),
                AppUtils.getStringArrayItem(requireContext(), R.array.e, settings.getAdultFilterLevel())));
        items.add(new SettingItem(8, -1,
                requireContext().getString(R.string.q8),
                AppUtils.getStringArrayItem(requireContext(), R.array.m, settings.getSearchResultsOption())));
        items.add(new SettingItem(9, -1,
                requireContext().getString(R.string.i2),
                LocaleIconUtils.getDisplayName(settings.getTranslatorLanguage(), requireContext().getString(R.string.gj))));
        // Option 3 shows the stored custom text instead of an array entry; every other value
        // indexes R.array.f directly.
        int screenMode = settings.getBackgroundPlayOption();
        items.add(new SettingItem(10, -1,
                requireContext().getString(R.string.h9),
                screenMode == 3 ? settings.getCustomBackgroundPlayOption() : AppUtils.getStringArrayItem(requireContext(), R.array.f, screenMode)));

        String defaultBookmark = presenter.getSelectedEntryName();
        items.add(new SettingItem(11, -1,
                requireContext().getString(R.string.lg),
                defaultBookmark));
        items.add(new SettingItem(25, -1,
                requireContext().getString(R.string.ph)));
        items.add(new SettingItem(12, -1,
                requireContext().getString(R.string.mg),
                AppUtils.getStringArrayItem(requireContext(), R.array.l, settings.getBrowserMode()-1)));
        items.add(new SettingItem(13, -1,
                requireContext().getString(R.string.k_),
                AppUtils.getStringArrayItem(requireContext(), R.array.k, settings.getCacheMode()-1)));
        items.add(new SettingItem(14, -1,
                requireContext().getString(R.string.es), settings.getSiteSettingsSummary(requireContext())));
        // loadBrowserPackages must run before browserPackages is read; the row label comes from
        // browserPackages[1][browserPackageIndex].
        presenter.loadBrowserPackages();
        items.add(new SettingItem(15, -1,
                requireContext().getString(R.string.b4),
                presenter.browserPackages[1][presenter.browserPackageIndex]));
        items.add(new SettingItem(16, -1,
                requireContext().getString(R.string.qq),
                AppUtils.getStringArrayItem(requireContext(), R.array.n, settings.getHistoryStorageOption())));
        // Row 17 uses the constructor that takes a boolean, which carries the stored
        // download-complete setting as the row's state.
        items.add(new SettingItem(17,
                requireContext().getString(R.string.cu),
                requireContext().getString(R.string.cv),
                settings.isDownloadCompleteShown()));
        items.add(new SettingItem(18, -1,
                requireContext().getString(R.string.cp)));
        items.add(new SettingItem(19, -1,
                requireContext().getString(R.string.m4),
                requireContext().getString(R.string.jz)));
        items.add(new SettingItem(20, -1,
                requireContext().getString(R.string.hl)));
        items.add(new SettingItem(21, -1,
                requireContext().getString(R.string.hi)));
        items.add(new SettingItem(22, -1,
                requireContext().getString(R.string.fy),
                requireContext().getString(R.string.fz)));
        items.add(new SettingItem(23, -1,
                requireContext().getString(R.string.l0),
                AppUtils.getStringArrayItem(requireContext(), R.array.j, settings.getScaleType())));
        items.add(new SettingItem(24, -1,
                requireContext().getString(R.string.ly)));
        return items;
    }


    /**
     * Finds the title of the settings entry whose id matches the stored user-agent id on an io
     * thread, then writes it into row 2's description on the main thread. If no entry matches, the
     * description becomes empty. The chain is converted with AppUtils.awaitResult for the view
     * lifecycle owner, and errors go to ErrorLogConsumer.
     */
    public final void refreshDisplayName() {
        Callable<String> callable = () -> {
            List<SettingsData> userAgents = BrowserUtils.getUserAgents(requireContext());
            int id = settings.getUserAgentId();
            String name = "";
            for(SettingsData item : userAgents) {
                if (item.id == id) {
                    name = item.title;
                    break;
                }
            }
            return name;
        };
        ((SingleSubscribeProxy) Single.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AppUtils.awaitResult(getViewLifecycleOwner())))
                .subscribe(result -> {
                    String identity = (String) result;
                    // Row 2 is looked up by id when the result arrives, so the update is skipped
                    // if the adapter or the row is absent.
                    if (adapter != null) {
                        int pos = adapter.findPositionById(2);
                        if (pos >= 0) {
                            SettingItem item = adapter.getItem(pos);
                            if (item != null) {
                                item.description = identity;
                                adapter.notifyItemChanged(pos);
                            }
                        }
                    }
                }, ErrorLogConsumer.INSTANCE);
    }


     @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nothing below runs when AppUtils.handlePermissionResult returns false for this request.
        if(!AppUtils.handlePermissionResult(requireContext(), requestCode, grantResults))
            return;
        // Only a request for exactly the fine-location permission is handled. The row with id 0
        // has flag 2 cleared, the same flag is cleared in the web flags and saved, and the row is
        // redrawn.
        if(permissions.length == 1 && "android.permission.ACCESS_FINE_LOCATION".equals(permissions[0])) {
            SettingsAdapter adapter = this.adapter;

            int pos = adapter.findPositionById(0);
            SettingItem item = adapter.getItem(pos);
            if(item != null) {
                item.setFlag(2, false);
                syncInfo.setFlag(2, false);
                settings.setWebFlags(syncInfo);
                this.adapter.notifyItemChanged(pos);
            }
        }
     }


    @Override
    public void onResume() {
        super.onResume();
        // Reload packages and update UI
        presenter.loadBrowserPackages();
        // Refresh display mode
        refreshDisplayName();
    }


    @Override
    public void onDestroy() {
        GeneralSettingsPresenter p = presenter;
        // Releases the create, open, import and text launchers before the superclass destroys the
        // fragment.
        p.createDocumentLauncher.unregister();
        p.openDocumentLauncher.unregister();
        p.importLauncher.unregister();
        p.textLauncher.unregister();
        super.onDestroy();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            return;
        }
        // Refresh display mode
        refreshDisplayName();
    }

    /** The presenter's way back to this screen; GeneralSettingsPresenter casts its host to this. */
    public static class Host implements GeneralSettingsPresenter.HostMarker {
        public final SettingsFragment2 fragment;

        public Host(SettingsFragment2 fragment) {
            this.fragment = fragment;
        }
    }
}
