package app.settings.store;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.design.info.BackgroundDesignInfo;
import app.design.info.FavoritesDesignInfo;
import app.design.info.LogoDesignInfo;
import app.design.info.LogoStrokeDesignInfo;
import app.design.info.SearchBoxDesignInfo;
import app.strings.Texts;

/**
 * Typed access to all app settings. The upgrade steps read old values through it and write back
 * the new design and flag objects.
 */
public interface SettingsAccessor {
    int getHomeColumnCount();

    int getTextZoom();

    String getHomePageUrl();

    int getFontScale();

    void setTabLimit(int value);

    void setMenuStyle(int value);

    SearchBoxDesignInfo getSearchBoxDesign();

    void setAddressBarMode(int value);

    int getToolbarPosition();

    int getThemeColor();

    int getAccentColor();

    void setFontFamily(int value);

    void setTextEncoding(int value);

    String getUserAgent();

    int getTabCount();

    /**
     * Favorites radii start on the 0..127 scale and become percentages once the version 5 upgrade
     * has run.
     */
    void setFavoritesDesign(FavoritesDesignInfo designInfo);

    void setCustomHeaders(String value);

    /**
     * CustomizationUpgrade and ColorUpgrade both write logo designs here. ColorUpgrade first reads
     * through getLogoDesign and compares the flags with the constructor value.
     */
    void setLogoDesign(LogoDesignInfo designInfo);

    void setColors(int[] colors);

    void setSwipeAction(int value);

    void setCurrentTab(String tab);

    void setSavePath(String value);

    void setVolumeKeyAction(int value);

    String getCurrentTab();

    String getDownloadPath();

    Texts getTexts();

    boolean isFirstLaunch();

    int getDownloadMode();

    /**
     * WebSettingsUpgrade passes a complete WebFlags built from the old boolean preferences, with
     * one bit per web option.
     */
    void setWebFlags(WebFlags webFlags);

    void setBackAction(int value);

    boolean isFullscreen();

    void setScreenTimeout(int value);

    int getOrientation();

    int[] getColors();

    void setSuggestionsDisabled(boolean disable);

    void setGesturesDisabled(boolean disable);

    String getCustomSearchUrl();

    void setVibrationDisabled(boolean disable);

    WebFlags getWebFlags();

    void setSearchTemplate(String value);

    int getNightMode();

    int getLaunchCount();

    int getReaderFontSize();

    int getBackgroundColor();

    void setReadingMode(int value);

    void setLocaleTag(String value);

    boolean updateDisabled(boolean disable);

    void setTypeface(String value);

    boolean restoreFromJson(JSONObject jsonObject);

    void setRecentUrl(String value);

    void setDefaultZoom(int value);

    void setFullscreen(boolean value);

    int getHistoryLimit();

    void setPageMargin(int value);

    int getTextSize();

    void setStatusBarColor(int value);

    String getLanguageCode();

    /**
     * CustomizationUpgrade gives value 1 an 80x80 logo with radius 127. Every other value gets
     * width 0 and height 72.
     */
    int getLogoStyle();

    int getHomeStyle();

    int getScrollMode();

    /**
     * SearchEngineUpgrade passes the negative keys from its regional tables here, not list
     * positions.
     */
    void setSearchEngine(int engine);

    void setNavigationBarColor(int value);

    void setKeepScreenOn(boolean value);

    void setLongPressAction(int value);

    void setLogoStrokeDesign(LogoStrokeDesignInfo designInfo);

    void setSelectedIndex(int index);

    long getInstallTime();

    void setAutoClearMode(int value);

    int getGestureMode();

    int getSearchBarPosition();

    String getFontName();

    void setDesktopType(boolean desktopType);

    /**
     * Bit 2 of the search box flags carries the old hidesearchpart choice.
     */
    void setSearchBoxDesign(SearchBoxDesignInfo designInfo);

    boolean isDarkTheme();

    int getBrightness();

    void applyDefaults();

    String getLastUrl();

    void setTitle(String title);

    String getBackupData();

    int getUserAgentType();

    void setSplashDuration(int value);

    void setStorageLocation(int value);

    String getSessionData();

    int getClearDataMask();

    void commit();

    void setData(String data);

    boolean isTabRestoreEnabled();

    boolean isVibrationEnabled();

    String getStartPageUrl();

    void setHomeLayout(int value);

    int getImageMode();

    void setModeFlags(boolean type, boolean enabled);

    String getSavedTabs();

    void setUndoUrl(String undoUrl);

    int getVersionCode();

    void setPageRecord(PageRecord record);

    void setBackgroundDesign(BackgroundDesignInfo backgroundInfo);

    int getLastVersion();

    boolean isSearchSuggestEnabled();

    void clearCache();

    void setLineSpacing(int value);

    void setDoubleTapAction(int value);

    boolean isToolbarHidden();

    int getStartupPage();

    void setName(String name);

    void setUiScale(int value);

    void resetSettings(boolean resetWebFlags);

    void setPageTitle(String title);

    void setBottomBarMode(int value);

    boolean isAutoFillEnabled();

    void setUseDefault(boolean useDefault);

    void setTranslationMode(int value);

    String getStringValue(String key);

    void setDesktopView(boolean deskTopView);

    boolean isAutoRotate();

    String getAppTheme();

    boolean isSyncEnabled();

    int getFullscreenMode();

    int getFontWeight();

    FavoritesDesignInfo getFavoritesDesign();

    boolean isGestureEnabled();

    int getCookieMode();

    String getDisplayLabel(Context mContext);

    void setCacheMode(int cacheMode);

    void setLanguageIndex(int langIndex);

    BackgroundDesignInfo getBackgroundDesign();

    int getDownloadThreads();

    JSONObject toJson(boolean set) throws JSONException;

    boolean isBackupPending();

    void setCookieData(String value);

    int getSortOrder();

    LogoStrokeDesignInfo getLogoStrokeDesign();

    boolean isPrivacyAccepted();

    PageRecord getPageRecord();

    void setWelcomeUrl(String value);

    void setClipboardMode(int value);

    long getLastBackupTime();

    String getBlockedHosts();

    LogoDesignInfo getLogoDesign();

    String getExportPath();

    void setTabSwitcherStyle(int value);

    void setFloatingButtonMode(int value);

    /** The download folder that getDownloadPath reads: a folder path or a document tree Uri. */
    void setDownloadPath(String value);

    /** Ids of the downloads handed to the system download manager, comma-separated. */
    String getSystemDownloadIds();

    void setSystemDownloadIds(String value);

    // ---- Members the callers use beside the ones above. Where one value stands under several
    // names, the other names delegate to the one that SettingsAccessorImpl stores.

    // The web flags: one WebFlags object, shared by every reader of this run.
    default WebFlags getFlags() { return getWebFlags(); }
    default WebFlags getFeatureFlags() { return getWebFlags(); }
    default WebFlags getFlagSet() { return getWebFlags(); }
    default WebFlags getTabSettings() { return getWebFlags(); }
    default WebFlags getPageSettings() { return getWebFlags(); }
    default WebFlags getProfile() { return getWebFlags(); }
    default WebFlags getPopupPolicy() { return getWebFlags(); }
    default void saveFlags(WebFlags flags) { setWebFlags(flags); }
    default void saveWebFlags(WebFlags flags) { setWebFlags(flags); }

    /**
     * The on/off row of SettingsFragment3 (id 0) and SettingsFragment (id 30). It is the web flag
     * bit 16, loading images, which no other row sets.
     */
    default boolean isJavaScriptEnabled() { return getWebFlags().isFlag16(); }
    default void setJavaScriptEnabled(boolean enabled) { WebFlags flags = getWebFlags(); flags.setFlag(16, enabled); setWebFlags(flags); }
    default boolean isHistoryEnabled() { return isJavaScriptEnabled(); }
    default void setBooleanSetting(boolean enabled) { setJavaScriptEnabled(enabled); }

    // Night mode follows the system's, set by MainFrameActivity on each start and configuration
    // change; setNightMode reports whether it changed.
    boolean setNightMode(boolean night);
    boolean isNightMode();
    default boolean isNightModeOn() { return isNightMode(); }
    default boolean isNightModeEnabled() { return isNightMode(); }
    default boolean isDarkMode() { return isNightMode(); }
    default boolean useAlternateColor() { return isNightMode(); }
    default boolean isBackgroundDimEnabled() { return isNightMode(); }

    // Darkening web pages in night mode (AppearanceSettingsFragment row 2).
    boolean isWebDarkModeEnabled();
    void setEnabled(boolean enabled);
    default boolean isDarkenPagesEnabled() { return isWebDarkModeEnabled(); }
    default boolean isChecked() { return isWebDarkModeEnabled(); }
    default boolean isBlackBackground() { return isWebDarkModeEnabled(); }

    // Night brightness, 0..154 (AppearanceSettingsFragment row 1).
    int getThemeProgress();
    void setThemeProgress(int progress);

    // The language tag, "" for the system's.
    default String getLanguage() { return getLanguageCode(); }
    default String getLanguageTag() { return getLanguageCode(); }
    default String getTranslatorLanguage() { return getLanguageCode(); }
    default void setTranslatorLanguage(String tag) { setLocaleTag(tag); }
    /** Pages are asked for the chosen language first (BrowserWebClient). */
    default boolean isAcceptLanguageEnabled() { return !getLanguageCode().isEmpty(); }

    // The home page: about:home, about:blank, about:bookmarks or a URL (type 0..3, R.array.f).
    void setHomePage(String url);
    default void setHomepage(String url) { setHomePage(url); }
    default String getHomePage() { return getHomePageUrl(); }
    default String getCustomHomePage() { return getHomePageUrl(); }
    default String getCustomBackgroundPlayOption() { return getHomePageUrl(); }
    default String getCustomThemeName() { return getHomePageUrl(); }
    default int getHomePageType() { return getStartupPage(); }
    default int getHomepageItem() { return getStartupPage(); }
    default int getBackgroundPlayOption() { return getStartupPage(); }

    // The search engine: a negative key of LocaleIconUtils.buildLanguageOptions, -999 custom.
    int getEngineId();
    default void setEngineId(int engine) { setSearchEngine(engine); }
    default int getDefaultEntryId() { return getEngineId(); }
    /** The URL template of the chosen engine, for UrlUtils.normalizeUrl. */
    String getSearchTemplate();
    default String getSearchUrl() { return getSearchTemplate(); }
    default String getUrlOptions() { return getDefaultScheme(); }
    /**
     * The template of the bookmark and favorite editors: none, so an empty or unparsable address
     * normalizes to "" and the editor refuses it.
     */
    default String getDefaultScheme() { return null; }
    default String getDefaultSearch() { return getDefaultScheme(); }

    // The chosen user agent: a built-in one (BrowserUtils.getDefaultUserAgents) or a row of the
    // settings table, which is also the active row of KvDataBackup.
    int getUserAgentId();
    void setUserAgentId(int id);
    default int getSelectedUserAgentId() { return getUserAgentId(); }
    default int getDefaultUserAgentId() { return getUserAgentId(); }
    default int getGlobalUserAgentId() { return getUserAgentId(); }
    default int getActiveId() { return getUserAgentId(); }
    default void setActiveId(int id) { setUserAgentId(id); }
    default int getPageSize() { return getUserAgentId(); }
    default int getControlMode() { return getUserAgentId(); }
    /** 1 while an agent other than the default one (id -1) is chosen: the tools list marks its item. */
    default int getAppIndependentFlag() { return getUserAgentId() == -1 ? 0 : 1; }

    // The user agent string of this run (getUserAgent), and the text added after it.
    void setUserAgent(String userAgent);
    String getUserAgentSuffix();
    /** Changes whenever a setting that BrowserWebClient applies to a page changes. */
    default String getDefaultTag() { return "g" + getWebFlags().flags + ':' + getTextZoom() + ':' + getUserAgent(); }

    // What the address bar shows (settings item 16, R.array.n).
    int getUrlBarContent();
    void setUserAgent(int content);
    default int getHistoryStorageOption() { return getUrlBarContent(); }

    // Toolbar visibility (settings item 7, R.array.e).
    int getBarMode();
    void setChoiceIndex(int mode);
    default int getThemeMode() { return getBarMode(); }
    default int getAdultFilterLevel() { return getBarMode(); }

    // Toolbar layout (settings item 8, R.array.m).
    void setSelectedChoice(int layout);
    default int getLayoutMode() { return getFontScale(); }
    default int getSearchResultsOption() { return getFontScale(); }

    // Text size 1..5 (settings item 12), 3 is 100%.
    int getFontSize();
    void setFontSize(int size);
    default int getBrowserMode() { return getFontSize(); }
    default int getZoomLevel() { return getFontSize(); }

    // Screen orientation 1..3 (settings item 13, R.array.k).
    default int getTabLimit() { return getOrientation(); }
    default int getCacheMode() { return getOrientation(); }

    // Settings item 17.
    boolean isDownloadCompleteShown();
    void setColorMode(boolean on);
    default boolean isDesktopMode() { return isDownloadCompleteShown(); }

    // Restoring tabs at start: 0 never, 1 always, 2 ask (settings item 23, R.array.j).
    void setScaleType(int mode);
    default int getScaleType() { return getSortOrder(); }
    default int getRestoreTabs() { return getSortOrder(); }
    default int getTabMode() { return getSortOrder(); }

    // The download folder: a path or a document tree Uri, and the text its row shows.
    String getDisplayValue(Context context);
    default String getDownloadDir() { return getDownloadPath(); }
    default String getDownloadFolder() { return getDownloadPath(); }
    default void setSelectedUri(String uri) { setDownloadPath(uri); }
    default String getSiteSettingsSummary(Context context) { return getDisplayValue(context); }
    default String getFontName(Context context) { return getDisplayValue(context); }

    // Masks of R.array.d: what "clear data" clears, and what is cleared on exit.
    void setClearDataFlags(int mask);
    default int getClearDataFlags() { return getClearDataMask(); }
    int getClearDataExitFlags();
    default void setFlagSelection(int mask) { setAutoClearMode(mask); }

    // The privacy mask (settings item 25).
    int getPrivacyFlags();
    void setFlags(int mask);

    // The certificate errors to ignore (ToggleListFragment); SslErrorClient lets them pass.
    int getSelectedMask();
    void setSelectedMask(int mask);
    default int getToggleCount() { return getSelectedMask(); }
    default int getAllowedErrorMask() { return getSelectedMask(); }

    // The actions of the toolbar buttons and swipes, indexes of R.array.i (SettingsListFragment).
    int getBackButtonAction();
    default void setBackButtonAction(int action) { setBackAction(action); }
    int getForwardButtonAction();
    void setForwardButtonAction(int action);
    int getHomeButtonAction();
    void setHomeButtonAction(int action);
    int getTabButtonAction();
    void setTabButtonAction(int action);
    int getMenuButtonAction();
    void setMenuButtonAction(int action);
    int getSwipeLeftAction();
    void setSwipeLeftAction(int action);
    int getSwipeRightAction();
    void setSwipeRightAction(int action);
    // The same seven slots as ItemLongClickListener reads them.
    default int getFontSizeIndex() { return getBackButtonAction(); }
    default int getTextZoomIndex() { return getForwardButtonAction(); }
    default int getThemeIndex() { return getHomeButtonAction(); }
    default int getSearchEngineIndex() { return getTabButtonAction(); }
    default int getStartPageIndex() { return getMenuButtonAction(); }
    default int getDefaultZoomIndex() { return getSwipeLeftAction(); }
    default int getEncodingIndex() { return getSwipeRightAction(); }

    // The two switches of SettingsListFragment: swiping on pages to go back and forward
    // (isGestureEnabled, BrowserFragment.swipeGestureEnabled) and scrolling pages with the volume
    // keys (setVolumeKeyAction, BrowserFragment.scroller).
    boolean isDataSaverEnabled();
    void setDataSaverEnabled(boolean enabled);
    boolean isFirewallEnabled();
    void setFirewallEnabled(boolean enabled);

    // The bookmark order of BookmarkComparator.
    int getSortMode();
    void setBookmarkSortOrder(int order);

    // The package of the external browser, "" to ask (settings item 15).
    String getBrowserPackage();
    void setBrowserPackage(String packageName);

    // The home page design, saved by the design editor.
    default void saveLogoDesign(LogoDesignInfo info) { setLogoDesign(info); }
    default void saveFavoritesDesign(FavoritesDesignInfo info) { setFavoritesDesign(info); }
    default void setFavoriteDesign(FavoritesDesignInfo info) { setFavoritesDesign(info); }
    default void saveBackgroundDesign(BackgroundDesignInfo info) { setBackgroundDesign(info); }
    default BackgroundDesignInfo getBackgroundDesignInfo() { return getBackgroundDesign(); }
    default FavoritesDesignInfo getIconSettings() { return getFavoritesDesign(); }
    default FavoritesDesignInfo getDesignInfo() { return getFavoritesDesign(); }

    // The logo: type 0..4 (R.array.h), its text, its HTML and its image file.
    void setLogoType(int type);
    default int getLogoType() { return getLogoStyle(); }
    String getLogoText();
    void setLogoText(String text);
    String getLogoHtml();
    void setLogoHtml(String html);
    void setLogoFile(String path);

    // The page background: a colour (-1 for the theme's) or an image file.
    void setBackgroundColor(int color);
    default int getPageBackgroundColor() { return getBackgroundColor(); }
    String getBackgroundPath();
    void setBackgroundPath(String path);
    default String getBackgroundImagePath() { return getBackgroundPath(); }
    /** A background image stands for a custom theme, with light text on the built-in pages. */
    default boolean hasCustomTheme() { String path = getBackgroundPath(); return path != null && !path.isEmpty(); }
    String getForegroundColor();

    String getSkin();
    void setSkin(String skin);

    // The sync account (CloudFragment, LoginFragment); the password is kept as its MD5.
    String getCloudUserName();
    void setUsername(String user);
    default String getUsername() { return getCloudUserName(); }
    String getCloudPassword();
    void setPassword(String password);
    boolean isLoggedIn();
    void setLoggedIn(boolean loggedIn);
    default void setSyncing(boolean syncing) { setLoggedIn(syncing); }
    int getCloudServer();
    void setCloudServer(int server);
    /** The chosen server's addresses, on the host of getSyncServerUrl when one is set. */
    default Texts getCloudConfig() { return new app.strings.ServerTexts(getTexts(), getSyncServerUrl()); }

    // The built-in ad-block rules (assets/common.txt).
    boolean isUseCommonRules();
    void setUseCommonRules(boolean use);
    default boolean isFilterEnabled() { return isUseCommonRules(); }
    int getCommonRulesCount();
    int getCommonRulesSize();
    /** What FilterManager.reload read from common.txt: its rules, and its size in KiB. */
    void setCommonRules(int count, int size);

    int getPromptCount();
    void setPromptCount(int count);

    /** The suggestion sources (SuggestionConfig): 1 typed, 2 history, 4 tabs, 8 websites, 0x10 remote. */
    int getSourceFlags();

    FlagSet getLayoutOptions();
    default FlagSet getLayoutConfig() { return getLayoutOptions(); }

    /** Keeps DefaultFlags bits for the next start (after a language change). */
    void setDefaultFlags(int flags);

    /** 1 once the agreement is accepted; launches are counted from then on. */
    void setAgreementState(int state);

    default void setWebViewRecord(PageRecord record) { setPageRecord(record); }
    default PageRecord getRecord() { return getPageRecord(); }

    default JSONObject exportSettings(boolean includeHidden) throws JSONException { return toJson(includeHidden); }
    default boolean importSettings(JSONObject json) { return restoreFromJson(json); }

    default void onCacheCleared() { clearCache(); }
    default boolean isFullScreen() { return isFullscreen(); }

    /** Base URL of the translation service (TranslatorClient), e.g. http://127.0.0.1:8765. */
    String getTranslateServerUrl();
    void setTranslateServerUrl(String url);

    /** Base URL of a search-suggestion service (app/search/remote) by name; the service's own unless set. */
    String getSuggestServerUrl(String name, String defaultUrl);
    void setSuggestServerUrl(String name, String url);

    /** Base URL of the sync server (CloudFragment), e.g. http://127.0.0.1:8766; the chosen server's own unless set. */
    String getSyncServerUrl();
    void setSyncServerUrl(String url);
}
