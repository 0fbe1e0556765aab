/*
 * Callable, run by SiteSettingsFragment on an io thread, that loads the user agent list into the
 * fragment, appends a custom entry and works out which entry the site uses. It writes userAgents
 * and selectedIndex on the fragment and returns the text that TextResultCallback puts into the
 * user agent row.
 */
package app.settings;

import java.util.List;
import java.util.concurrent.Callable;

import app.config.CacheEntry;
import app.settings.db.SettingsData;
import app.util2.BrowserUtils;
import pridelin.blink.R;

import timber.log.Timber;

public class LoadUserAgentsTask implements Callable {
   public final SiteSettingsFragment owner;

   public LoadUserAgentsTask(SiteSettingsFragment siteSettingsFragment) {
      this.owner = siteSettingsFragment;
   }

   @Override // java.util.concurrent.Callable
   public final Object call() {
      SiteSettingsFragment siteSettingsFragment = this.owner;
      List<SettingsData> userAgents =
            BrowserUtils.getUserAgents(siteSettingsFragment.requireContext());
      siteSettingsFragment.userAgents = userAgents;
      // The custom entry is appended last, so its index is size() - 1; onDomainInput relies on
      // that position.
      SettingsData settingsDataInit = SettingsData.createWithContent(CacheEntry.CUSTOM_USER_AGENT,
            siteSettingsFragment.getString(R.string.b9),
            siteSettingsFragment.siteConfig.getUserAgent(null));
      userAgents.add(settingsDataInit);
      int userAgentId = siteSettingsFragment.siteConfig.userAgentId;
      // No site override, so the app default id is used.
      if (userAgentId == CacheEntry.GLOBAL_USER_AGENT) {
         userAgentId = siteSettingsFragment.appPrefs.getDefaultUserAgentId();
      }
      // Reset to 0 first, so an id that matches no entry leaves the first entry checked and
      // returns an empty string.
      siteSettingsFragment.selectedIndex = 0;
      Timber.d("load useragent done: %s, %d", siteSettingsFragment.userAgents, userAgentId);
      Timber.d("site conf: %s", siteSettingsFragment.siteConfig.toString());
      // For example, with three loaded agents plus the custom one, a custom id selects index 3 and
      // returns the site's own user agent text instead of a title.
      if (userAgentId == CacheEntry.CUSTOM_USER_AGENT) {
         siteSettingsFragment.selectedIndex = siteSettingsFragment.userAgents.size() - 1;
         return siteSettingsFragment.siteConfig.getUserAgent("");
      }
      int size = siteSettingsFragment.userAgents.size();
      for (int index = 0; index < size; index++) {
         if (userAgentId == siteSettingsFragment.userAgents.get(index).id) {
            siteSettingsFragment.selectedIndex = index;
            return siteSettingsFragment.userAgents.get(index).title;
         }
      }
      return "";
   }
}
