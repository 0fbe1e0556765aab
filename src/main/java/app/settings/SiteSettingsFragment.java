/*
 * Site settings screen for one domain. onAttach takes the site repository and app preferences, and
 * onViewCreated loads the domain's config into a working copy, builds the rows from it and the
 * app-wide feature flags, and starts LoadUserAgentsTask to fill the user agent row. Row clicks
 * change flag bits or the user agent id on that copy, and the picker dialogs call back into
 * selectUserAgent, onDomainInput and setModeIndex. Row 0 switches the site config on or off and
 * marks all other rows to match. onDestroy saves or removes the copy and reports the outcome to
 * the parent as the "domain" fragment result.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.config.CacheEntry;
import app.di.AppComponent;
import app.dialog.DialogBuilder;
import app.history.HistoryRepository;
import app.nav.fragment.RecyclerFragment;
import app.settings.db.SettingsData;
import app.settings.store.SettingsAccessor;
import app.settings.store.WebFlags;
import app.util.AppUtils;
import app.util2.ToolbarHelper;
import pridelin.blink.BrowserApplication;
import pridelin.blink.support.widget.TopNaviBarLayout;
import pridelin.blink.R;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;

import autodispose2.SingleSubscribeProxy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Edits one domain's site config on a working copy, which onDestroy compares with the stored config
 * and saves or removes when the screen closes.
 */
public class SiteSettingsFragment extends RecyclerFragment
      implements SettingsAdapter.OnSettingClickListener {
   public String domain;
   public SettingsAdapter adapter;
   public HistoryRepository siteRepo;
   public SettingsAccessor appPrefs;
   /**
    * The working copy that every row edits; it is compared with the stored config only in
    * onDestroy.
    */
   public CacheEntry siteConfig;
   /**
    * App-wide settings passed as defaults to getOrDefault, getFlagOrDefault and getOrDefaultAlt in
    * buildItems, and used as the mode fallback in currentModeIndex.
    */
   public WebFlags featureFlags;
   /**
    * Filled by LoadUserAgentsTask with the custom entry last; the picker and onDomainInput read
    * it, so they depend on that load having run.
    */
   public List<SettingsData> userAgents;
   /**
    * Index into userAgents that the picker shows as checked; it stays -1 until LoadUserAgentsTask
    * sets it.
    */
   public int selectedIndex = -1;

   @Override // settings.list.SettingsAdapter.OnSettingClickListener
   public void onItemClick2(View view, final SettingItem item, final int position) {
      // Row ids map to site flag bits as 0→0, 2→3, 3→2, 4→4, 5→1 and 6→5, each storing the value
      // item.toggle() returns. Rows 1 and 7 open pickers whose callbacks update the copy later.
      switch (item.itemId) {
         case 0: {
            this.siteConfig.setFlag(0, item.toggle());
            // Read after the toggle so the other rows follow the new state, using the same flag 1
            // rule that buildItems applies.
            boolean isEnabled = this.siteConfig.isEnabled();
            int itemCount = this.adapter.getItemCount();
            for (int index = 0; index < itemCount; index++) {
               SettingItem row = this.adapter.getItem(index);
               if (row != null && row.itemId != 0) {
                  row.setFlag(1, !isEnabled);
               }
            }
            this.adapter.notifyDataSetChanged();
            break;
         }
         case 1: {
            // Titles keep the order of userAgents, so the picked index maps straight back to
            // userAgents.get(which).
            int count = this.userAgents.size();
            String[] titles = new String[count];
            for (int index = 0; index < count; index++) {
               titles[index] = this.userAgents.get(index).title;
            }
            DialogBuilder createDialog = DialogBuilder.create(requireContext());
            createDialog.setTitle(R.string.b5);
            // selectedIndex marks the current entry; a pick goes to selectUserAgent along with the
            // row and its position.
            createDialog.setSingleChoiceList(titles, this.selectedIndex,
                  new AdapterView.OnItemClickListener() {
                     @Override
                     public final void onItemClick(AdapterView adapterView, View view2, int which,
                           long j) {
                        selectUserAgent(item, position, which);
                     }
                  });
            createDialog.show();
            break;
         }
         case 2:
            this.siteConfig.setFlag(3, item.toggle());
            break;
         case 3:
            this.siteConfig.setFlag(2, item.toggle());
            break;
         case 4:
            this.siteConfig.setFlag(4, item.toggle());
            break;
         case 5:
            this.siteConfig.setFlag(1, item.toggle());
            break;
         case 6:
            this.siteConfig.setFlag(5, item.toggle());
            break;
         case 7: {
            DialogBuilder createDialog2 = DialogBuilder.create(requireContext());
            createDialog2.setTitle(R.string.bl);
            // The checked entry comes from currentModeIndex; a pick goes to setModeIndex.
            createDialog2.setSingleChoiceItems(R.array.b, currentModeIndex(),
                  new AdapterView.OnItemClickListener() {
                     @Override
                     public final void onItemClick(AdapterView adapterView, View view2, int which,
                           long j) {
                        setModeIndex(item, position, which);
                     }
                  });
            createDialog2.show();
            break;
         }
      }
      // Refreshes the clicked row in every case, including rows whose dialog callbacks refresh it
      // again later.
      this.adapter.notifyItemRangeChanged(position, 1, null);
   }

   @Override
   public void onViewCreated(View view, Bundle bundle) {
      Bundle args = this.getArguments();
      // Fallback domain used when there are no arguments or no "domain" key.
      domain = "www.google.com";
      if (args != null) {
         domain = args.getString("domain", "www.google.com");
      }
      siteConfig = siteRepo.getSiteConfig(domain);
      // The working copy is rebuilt from the stored config's JSON; if that yields null, an empty
      // CacheEntry is used instead.
      siteConfig = CacheEntry.fromJson(siteConfig.toJson());
      if (siteConfig == null) {
         siteConfig = new CacheEntry();
      }
      // Must be set before buildItems, which reads it for row defaults and for the mode fallback.
      featureFlags = appPrefs.getFeatureFlags();
      List<SettingItem> items = buildItems();
      adapter = new SettingsAdapter(items);
      // Routes row clicks to onItemClick2.
      adapter.listener = this;
      RecyclerView recyclerView = this.recyclerView;
      recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
      recyclerView.setItemAnimator(null);
      recyclerView.setAdapter(adapter);
      // The task runs on an io thread. Its text reaches TextResultCallback on the main thread,
      // errors go to ErrorLogConsumer, and the subscription is tied to the view lifecycle through
      // AppUtils.awaitResult.
      LoadUserAgentsTask task = new LoadUserAgentsTask(this);
      ((SingleSubscribeProxy) Single.fromCallable(task).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).to(
            AppUtils.awaitResult(getViewLifecycleOwner()))).subscribe(new TextResultCallback(this),
            ErrorLogConsumer.INSTANCE);
   }

   @Override
   public void configureTopBar(TopNaviBarLayout topNaviBar) {
      ToolbarHelper.setupToolbarRes(topNaviBar, R.string.me);
      // Adds a top bar item labelled R.string.ah that opens showDomainEditDialog.
      TopNaviBarLayout.NaviItem naviItem = new TopNaviBarLayout.NaviItem(0, 0, null,
            getString(R.string.ah));
      topNaviBar.addNaviItem(naviItem, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            showDomainEditDialog();
         }
      });
   }

   @Override
   public boolean showTopBar() {
      Bundle arguments = this.getArguments();
      // With no arguments the bar is shown; otherwise the "draggable" argument decides, defaulting
      // to true.
      return arguments == null || arguments.getBoolean("draggable", true);
   }

   public void showDomainEditDialog() {
      DialogBuilder createDialog = DialogBuilder.create(requireContext());
      createDialog.setTitle(R.string.pf);
      // The message is R.string.iz formatted with the current domain; the positive button, also
      // labelled R.string.ah, is handled by RetryClickListener.
      createDialog.params.message = getString(R.string.iz, this.domain);
      createDialog.setPositiveButton(R.string.ah, new RetryClickListener(this));
      createDialog.setNegativeButtonListener(android.R.string.cancel, null);
      createDialog.show();
   }

   public void resetSettings() {
      // Clears every flag bit, including mode bits 12-13, so currentModeIndex falls back to the
      // app feature flags.
      this.siteConfig.flags &= 0;
      this.siteConfig.userAgent = null;
      // No site user agent: LoadUserAgentsTask then uses the app default id.
      this.siteConfig.userAgentId = CacheEntry.GLOBAL_USER_AGENT;
      SettingsAdapter adapter = this.adapter;
      // The rows are rebuilt rather than edited one by one, so each row shows its reset value.
      adapter.items = buildItems();
      adapter.notifyDataSetChanged();
   }

   public void setModeIndex(SettingItem item, int position, int modeIndex) {
      // the mode is kept in bits 12-13 of the flags, stored as index + 1
      this.siteConfig.flags = (this.siteConfig.flags & -12289) | (((modeIndex + 1) & 3) << 12);
      // The row text is re-read through currentModeIndex, so it shows the value actually stored.
      item.description = AppUtils.getStringArrayItem(requireContext(), R.array.b, currentModeIndex());
      this.adapter.notifyItemRangeChanged(position, 1, null);
   }

   public void onDomainInput(DialogBuilder.Result result) {
      // Leaves everything unchanged when AppUtils.anyEmpty reports the edit as empty.
      if (AppUtils.anyEmpty(result.edits, 1)) {
         return;
      }
      // The trimmed text becomes the site's own user agent.
      String userAgent = result.edits[0].trim();
      this.siteConfig.setUserAgent(userAgent);
      // The custom entry, which LoadUserAgentsTask appends last, hence size() - 1.
      this.siteConfig.userAgentId = CacheEntry.CUSTOM_USER_AGENT;
      this.selectedIndex = this.userAgents.size() - 1;
      // Row id 1 is the user agent row; it is looked up by id because row positions do not follow
      // ids.
      int findPositionById = this.adapter.findPositionById(1);
      SettingItem item = this.adapter.getItem(findPositionById);
      if (item == null) {
         return;
      }
      item.description = this.siteConfig.getUserAgent("");
      SettingsAdapter settingsAdapter = this.adapter;
      settingsAdapter.notifyItemChanged(findPositionById);
   }

   /**
    * Rows are added in id order 0, 1, 2, 3, 4, 5, 7, 6, so the mode row sits before row 6 and
    * positions differ from ids from there on.
    */
   public final List<SettingItem> buildItems() {
      ArrayList<SettingItem> arrayList = new ArrayList<>();
      boolean isEnabled = siteConfig.isEnabled();
      arrayList.add(new SettingItem(0, getString(R.string.fr, this.domain),
            isEnabled));
      arrayList.add(
            new SettingItem(1, -1, getString(R.string.b5), getString(R.string.dm)));
      arrayList.add(new SettingItem(2, getString(R.string.ac),
            siteConfig.getOrDefault(this.featureFlags.isDesktopMode())));
      arrayList.add(new SettingItem(3, getString(R.string.hd),
            siteConfig.getFlagOrDefault(2, !this.featureFlags.isPopupsEnabled())));
      arrayList.add(new SettingItem(4, getString(R.string.c3),
            siteConfig.getFlagOrDefault(4, this.featureFlags.isAdBlockEnabled())));
      arrayList.add(new SettingItem(5, getString(R.string.hx),
            siteConfig.getFlagOrDefault(1, this.featureFlags.isJavaScriptEnabled())));
      arrayList.add(new SettingItem(7, -1, getString(R.string.bl),
            AppUtils.getStringArrayItem(requireContext(), R.array.b,
                  currentModeIndex())));
      arrayList.add(new SettingItem(6, getString(R.string.a2),
            siteConfig.getOrDefaultAlt(this.featureFlags.isIncognito())));
      // Every row except row 0 gets flag 1 set to the inverse of isEnabled(), the same rule
      // onItemClick2 applies when row 0 is toggled.
      for (SettingItem settingItem : arrayList) {
         if (settingItem.itemId != 0) {
            settingItem.setFlag(1, !isEnabled);
         }
      }
      return arrayList;
   }

   public final int currentModeIndex() {
      // 12288 masks bits 12 and 13; a stored value from 1 to 3 gives mode index 0 to 2.
      int i = (siteConfig.flags & 12288) >> 12;
      if (i != 0) {
         return i - 1;
      }
      // With no site mode, the app flags decide: flag 262144 gives 2, otherwise flag 131072 gives
      // 1, otherwise 0.
      if (featureFlags.isFlag262144()) {
         return 2;
      }
      return this.featureFlags.isFlag131072() ? 1 : 0;
   }

   public void selectUserAgent(SettingItem settingItem, int position, int index) {
      SettingsData settingsData = this.userAgents.get(index);
      int userAgentId = settingsData.id;
      // The custom entry opens a non-cancelable text dialog prefilled with the site's user agent.
      // Its OK goes through EditResultCallback to onDomainInput, which then updates selectedIndex.
      if (userAgentId == CacheEntry.CUSTOM_USER_AGENT) {
         DialogBuilder createDialog = DialogBuilder.create(requireContext());
         createDialog.setTitle(R.string.b9);
         createDialog.params.cancelable = false;
         createDialog.addEditTextView(-1, this.siteConfig.getUserAgent(""),
               getString(R.string.b5), 3);
         createDialog.setPositiveButton(android.R.string.ok, new EditResultCallback(this));
         createDialog.setNegativeButtonListener(android.R.string.cancel, null);
         createDialog.show();
         return;
      }
      // Picking the entry that is already stored changes nothing and skips the refresh.
      if (userAgentId == this.siteConfig.userAgentId) {
         return;
      }
      // The id, the checked index and the row text are stored together so the picker and the row
      // stay in step.
      this.siteConfig.userAgentId = userAgentId;
      this.selectedIndex = index;
      settingItem.description = settingsData.title;
      SettingsAdapter settingsAdapter = this.adapter;
      settingsAdapter.notifyItemRangeChanged(position, 1, null);
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Repositories are taken here because onViewCreated reads them.
      BrowserApplication applicationContext = (BrowserApplication) requireContext().getApplicationContext();
      AppComponent appComponent = (AppComponent) BrowserApplication.component;
      // The site repository and the app preferences both come from the static BrowserApplication
      // component.
      this.siteRepo = appComponent.repositoryProvider.get();
      this.appPrefs = appComponent.settingsProvider.get();
   }

   @Override
   public void onDestroy() {
      Bundle bundle = new Bundle();
      // A fresh read of the stored config, compared with the working copy by equals().
      CacheEntry savedSiteConfig = siteRepo.getSiteConfig(domain);
      if (!savedSiteConfig.equals(siteConfig)) {
         boolean noEffect = true;
         // noEffect stays true only if both configs are default, or if neither the enabled state changed
         // nor the working config is enabled.
         if ((!savedSiteConfig.isDefault() || !siteConfig.isDefault()) && (
               savedSiteConfig.isEnabled() != siteConfig.isEnabled()
                     || siteConfig.isEnabled())) {
            // For example, if either config is non-default and the stored one is enabled while the
            // copy is disabled, the enabled states differ and noEffect turns false. Two disabled
            // configs keep it true whatever else differs.
            noEffect = false;
         }
         if (!noEffect) {
            // "changed" is put only when the edit has an effect, so the parent can test for the
            // key.
            bundle.putInt("changed", 0);
         }
         // A default copy is removed rather than stored, and "result" tells the parent which of
         // the two happened.
         if (siteConfig.isDefault()) {
            siteRepo.removeSiteConfig(domain);
            bundle.putBoolean("result", false);
         } else {
            siteRepo.saveSiteConfig(domain, siteConfig);
            bundle.putBoolean("result", true);
         }
      }
      // Sent on every destroy, so the parent gets a "domain" result even when the configs were
      // equal and the bundle is empty.
      getParentFragmentManager().setFragmentResult("domain", bundle);
      super.onDestroy();
   }
}
