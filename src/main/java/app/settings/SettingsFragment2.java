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

public class SettingsFragment2 extends RecyclerFragment implements SettingsAdapter.OnSettingClickListener {
    public SettingsAdapter adapter;
    public FilterController pageInfo;
    public SettingsAccessor settings;
    public WebFlags syncInfo;
    public GeneralSettingsPresenter presenter;

    public int getTitleRes() {
        return R.string.m3;
    }


    @Override
    public void m0(Context context) {
        super.m0(context);
        BrowserApplication app = (BrowserApplication)context.getApplicationContext();
        AppComponent appComponent = (AppComponent) BrowserApplication.component;
        settings = appComponent.settingsProvider.get();
        pageInfo = appComponent.pageInfoProvider.get();
        syncInfo = settings.getWebFlags();
    }

    @Override
    public void J0(View view, Bundle bundle) {
        GeneralSettingsPresenter p = new GeneralSettingsPresenter();
        this.presenter = p;
        p.host = new GeneralSettingsPresenter.Host() {};
        p.treeLauncher = p.getHostFragment().M0(new OpenDocumentTreeContract(), new TreeUriConsumer(p));
        p.openLauncher = p.getHostFragment().M0(new OpenDocumentContract(), new OpenUriConsumer(p));
        p.importLauncher = p.getHostFragment().M0(new OpenDocumentContract(), new UriConsumer(p));
        p.textExportLauncher = p.getHostFragment().M0(new CreateDocumentContract("text/plain"), new TextUriConsumer(p));
        p.htmlExportLauncher = p.getHostFragment().M0(new CreateDocumentContract("text/html"), new HtmlUriConsumer(p));
        p.webFlags = p.getSettings().getWebFlags();

        Locale locale = Locale.getDefault();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", locale);
        long currentTimeMillis = System.currentTimeMillis();
        p.dateStamp = format.format(new Date(currentTimeMillis));

        // select the entry matching the stored id
        p.entries = LocaleIconUtils.loadEntries(p.getContext());
        int entryId = p.getSettings().getDefaultEntryId();
        int size = p.entries.size();
        for (int i = 0; i < size; i++) {
            if (p.entries.get(i).id == entryId) {
                p.selectedEntryIndex = i;
                break;
            }
        }

        adapter = new SettingsAdapter(buildItems());
        adapter.listener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(O0()));
        // disable item animations
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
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

    public List<SettingItem> buildItems() {
        List<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(1, -1,
                O0().getString(R.string.m2)));
        items.add(new SettingItem(2, -1,
                O0().getString(R.string.b5),
                AppUtils.getStringArrayItem(O0(), R.array.o, settings.getUserAgentId()-1)));
        items.add(new SettingItem(3, -1,
                O0().getString(R.string.co)));
        items.add(new SettingItem(4, -1,
                O0().getString(R.string.c3)));
        items.add(new SettingItem(5, -1,
                O0().getString(R.string.me)));
        items.add(new SettingItem(6, -1,
                O0().getString(R.string.a9)));
        items.add(new SettingItem(7, -1,
                O0().getString(R.string.gq),
                AppUtils.getStringArrayItem(O0(), R.array.e, settings.getAdultFilterLevel())));
        items.add(new SettingItem(8, -1,
                O0().getString(R.string.q8),
                AppUtils.getStringArrayItem(O0(), R.array.m, settings.getSearchResultsOption())));
        items.add(new SettingItem(9, -1,
                O0().getString(R.string.i2),
                LocaleIconUtils.getDisplayName(settings.getTranslatorLanguage(), O0().getString(R.string.gj))));
        int screenMode = settings.getBackgroundPlayOption();
        items.add(new SettingItem(10, -1,
                O0().getString(R.string.h9),
                screenMode == 3 ? settings.getCustomBackgroundPlayOption() : AppUtils.getStringArrayItem(O0(), R.array.f, screenMode)));

        String defaultBookmark = presenter.getSelectedEntryName();
        items.add(new SettingItem(11, -1,
                O0().getString(R.string.lg),
                defaultBookmark));
        items.add(new SettingItem(25, -1,
                O0().getString(R.string.ph)));
        items.add(new SettingItem(12, -1,
                O0().getString(R.string.mg),
                AppUtils.getStringArrayItem(O0(), R.array.l, settings.getBrowserMode()-1)));
        items.add(new SettingItem(13, -1,
                O0().getString(R.string.k_),
                AppUtils.getStringArrayItem(O0(), R.array.k, settings.getCacheMode()-1)));
        items.add(new SettingItem(14, -1,
                O0().getString(R.string.es), settings.getSiteSettingsSummary(O0())));
        presenter.loadBrowserPackages();
        items.add(new SettingItem(15, -1,
                O0().getString(R.string.b4),
                presenter.browserPackages[1][presenter.browserPackageIndex]));
        items.add(new SettingItem(16, -1,
                O0().getString(R.string.qq),
                AppUtils.getStringArrayItem(O0(), R.array.n, settings.getHistoryStorageOption())));
        items.add(new SettingItem(17,
                O0().getString(R.string.cu),
                O0().getString(R.string.cv),
                settings.isDownloadCompleteShown()));
        items.add(new SettingItem(18, -1,
                O0().getString(R.string.cp)));
        items.add(new SettingItem(19, -1,
                O0().getString(R.string.m4),
                O0().getString(R.string.jz)));
        items.add(new SettingItem(20, -1,
                O0().getString(R.string.hl)));
        items.add(new SettingItem(21, -1,
                O0().getString(R.string.hi)));
        items.add(new SettingItem(22, -1,
                O0().getString(R.string.fy),
                O0().getString(R.string.fz)));
        items.add(new SettingItem(23, -1,
                O0().getString(R.string.l0),
                AppUtils.getStringArrayItem(O0(), R.array.j, settings.getScaleType())));
        items.add(new SettingItem(24, -1,
                O0().getString(R.string.ly)));
        return items;
    }


    public final void refreshDisplayName() {
        Callable<String> callable = () -> {
            List<SettingsData> userAgents = BrowserUtils.getUserAgents(O0());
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
        ((d.t) new f.a.a.f.d.d.a<>(callable)
                .h(f.a.a.j.a.b)
                .e(f.a.a.a.c.b_2.a())
                .i(AppUtils.awaitResult(b0())))
                .d(result -> {
                    String identity = (String) result;
                    if (adapter != null) {
                        int pos = adapter.findPositionById(2);
                        if (pos >= 0) {
                            SettingItem item = adapter.getItem(pos);
                            if (item != null) {
                                item.description = identity;
                                adapter.j(pos);
                            }
                        }
                    }
                }, ErrorConsumer.INSTANCE);
    }


     @Override
     public void E0(int requestCode, String[] permissions, int[] grantResults) {
        if(!AppUtils.handlePermissionResult(O0(), requestCode, grantResults))
            return;
        if(permissions.length == 1 && "android.permission.ACCESS_FINE_LOCATION".equals(permissions[0])) {
            SettingsAdapter adapter = this.adapter;

            int pos = adapter.findPositionById(0);
            SettingItem item = adapter.getItem(pos);
            if(item != null) {
                item.setFlag(2, false);
                syncInfo.setFlag(2, false);
                settings.setWebFlags(syncInfo);
                this.adapter.j(pos);
            }
        }
     }


    @Override
    public void F0() {
        L = true;
        // Reload packages and update UI
        presenter.loadBrowserPackages();
        // Refresh display mode
        refreshDisplayName();
    }


    @Override
    public void t0() {
        GeneralSettingsPresenter p = presenter;
        p.textExportLauncher.b();
        p.openLauncher.b();
        p.importLauncher.b();
        p.htmlExportLauncher.b();
        L = true;
    }


    @Override
    public void x0(boolean hidden) {
        if (hidden) {
            return;
        }
        // Refresh display mode
        refreshDisplayName();
    }
}
