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

    String getCustomUserAgent();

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

    String getLastVersion();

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
}
