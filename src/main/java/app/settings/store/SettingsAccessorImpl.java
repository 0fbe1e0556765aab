/*
 * Keeps the app's settings as typed values: lasting ones in a PrefsStore and values of the running
 * process in a plain Store. The KEYS table gives each lasting key its type and default, and every
 * typed read falls back to that default. Building an instance records the install time, counts a
 * launch once the agreement is accepted, merges pending default flags into DefaultFlags and then
 * runs the upgrade steps. Most getters read and most setters write through at once, but the
 * WebFlags object is loaded once and shared. That object is written back by setWebFlags or commit
 * and reloaded by clearCache after a restore or reset. toJson, restoreFromJson and resetSettings
 * walk KEYS and pick the typed call from the class of each default.
 */
package app.settings.store;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.design.info.BackgroundDesignInfo;
import app.design.info.FavoritesDesignInfo;
import app.design.info.LogoDesignInfo;
import app.design.info.LogoStrokeDesignInfo;
import app.design.info.SearchBoxDesignInfo;
import app.search.BaiduEngine;
import app.search.BingEngine;
import app.search.CustomEngine;
import app.search.DuckDuckGoEngine;
import app.search.GoogleEngine;
import app.search.HaosouEngine;
import app.search.SearchEngine;
import app.search.ShenmaEngine;
import app.search.SogouEngine;
import app.search.StartpageEngine;
import app.search.ToutiaoEngine;
import app.search.YahooEngine;
import app.search.YandexEngine;
import app.settings.upgrade.ColorUpgrade;
import app.settings.upgrade.CustomizationUpgrade;
import app.settings.upgrade.FlagUpgrade;
import app.settings.upgrade.SearchEngineUpgrade;
import app.settings.upgrade.Upgrade;
import app.settings.upgrade.WebSettingsUpgrade;
import app.strings.AltTexts;
import app.strings.DefaultTexts;
import app.strings.Texts;

/**
 * The app's settings. Lasting values go to the "settings" preferences (SharedPrefsStore), values
 * of the running process (night mode, the WebView's user agent and package) to the MemoryStore.
 * StoreProvider builds one per process, and building it runs the upgrade steps that the stored
 * settings have not passed yet.
 */
public class SettingsAccessorImpl implements SettingsStore {
    /** The settings version the upgrade steps lead to; the newest step is 7. */
    public static final int VERSION = 7;

    /**
     * Every lasting key with its default: an Integer, Boolean, Long or String, or String.class for
     * a text with no default. toJson, restoreFromJson and resetSettings go through this table.
     */
    public static final Object[][] KEYS = {
            {"webflag", 4220573}, {"version", 0}, {"textsize", 3}, {"search2", -1}, {"searchurl", ""},
            {"uachoice", -1}, {"uasuffix", ""}, {"screenOrientation", 1}, {"urlbox", 0},
            {"fullscreenmode", 0}, {"appui2", 0}, {"restoreclosedtabs", 1}, {"colormode", false},
            {"fullscreen", false}, {"language", ""}, {"homepage", "about:home"},
            {"downloadpath", "Download"}, {"downloadids", ""}, {"exportpath", ""}, {"browserpackage", ""},
            {"cleardata2", 1}, {"cleardataonexit2", 0}, {"privacy", 0}, {"sslmask", 0},
            {"keyback", 0}, {"keyforward", 0}, {"keyhome", 0}, {"keytab", 0}, {"keymenu", 0},
            {"gesturetoolbarleft", 0}, {"gesturetoolbarright", 0}, {"swipe", 0}, {"longpress", 0},
            {"doubletap", 0}, {"volume", 0},
            {"backforwardgesture", true}, {"vibrate", true}, {"nightcss", false}, {"nightfilter", 0},
            {"bookmarksorder", 0}, {"logoinfo2", 193766400}, {"custominfo", 2490468},
            {"favinfo", 1638446}, {"searchinfo", 0}, {"bginfo", 0}, {"logochioce", 0},
            {"logotext", ""}, {"logohtml", String.class}, {"logofile", String.class}, {"bgcolor", -1},
            {"bgpath", ""}, {"foreground", String.class}, {"skin", String.class}, {"urlbarcolor", 0},
            {"accentcolor", 0}, {"statusbarcolor", 0}, {"navbarcolor", 0}, {"colors", ""},
            {"typeface", ""}, {"fontfamily", 0}, {"fontweight", 0}, {"readerfont", 0},
            {"encoding", 0}, {"defaultzoom", 0}, {"linespacing", 0}, {"pagemargin", 0},
            {"readingmode", 0}, {"uiscale", 0}, {"menustyle", 0}, {"fab", 0}, {"bottombar", 0},
            {"tabswitcher", 0}, {"homelayout", 0}, {"homestyle", 0}, {"homecolumns", 0},
            {"scrollmode", 0}, {"gesturemode", 0}, {"searchbarposition", 0}, {"splash", 0},
            {"screentimeout", 0}, {"keepscreenon", false}, {"autorotate", true}, {"clipboard", 0},
            {"translation", 0}, {"langindex", 0}, {"storage", 0}, {"selectedindex", 0},
            {"tabcount", 0}, {"historylimit", 0}, {"imagemode", 0}, {"cookiemode", 0},
            {"downloadmode", 0}, {"threads", 3}, {"searchsuggestion", true}, {"searchhint", 15},
            {"builtin", true}, {"commonrules", 0}, {"commonrulessize", 0}, {"layoutoption", true},
            {"autofill", true}, {"usedefault", false}, {"updatedisabled", false},
            {"headers", ""}, {"blockedhosts", ""}, {"cookies", String.class}, {"session", String.class},
            {"savedtabs", String.class}, {"currenttab", String.class}, {"lasturl", String.class},
            {"undourl", String.class}, {"welcomeurl", String.class}, {"title", String.class},
            {"name", String.class}, {"apptheme", ""}, {"backup", String.class},
            {"backuppending", false}, {"lastbackup", 0L}, {"promptcount", 0},
            {"clouduser", ""}, {"cloudpsw", ""}, {"loggedin", false}, {"cloudserver", 0},
            {"agreement", 0}, {"launchcount", 0}, {"installtime", 0L}, {"lastversion", 0},
            {"defaultflags", 0},
    };

    /** The sync account, which toJson gives only when asked for hidden values. */
    public static final List<String> HIDDEN = Arrays.asList("clouduser", "cloudpsw", "loggedin");

    /** The state of this installation, which resetSettings keeps. */
    public static final List<String> INTERNAL = Arrays.asList("version", "agreement", "launchcount",
            "installtime", "lastversion", "defaultflags");

    /**
     * Lookup of a key's default, filled once from KEYS by the static block below; the typed
     * readers cast the entry, so reading a key through a reader of another type throws
     * ClassCastException.
     */
    public static final HashMap<String, Object> DEFAULTS = new HashMap<>();

    static {
        for (Object[] entry : KEYS) {
            // Entries whose default is String.class are stored here as the Class object itself;
            // stringValue turns that into a null default, while keys with a "" default read as an
            // empty string.
            DEFAULTS.put((String) entry[0], entry[1]);
        }
    }

    /**
     * Lasting storage: every put in this class except night mode, the user agent and the WebView
     * record lands here.
     */
    public final PrefsStore prefs;
    /**
     * Values that hold for the running process only: "night", "ua" and the three WebView entries
     * written by setPageRecord.
     */
    public final Store memory;
    /** The one WebFlags of this run: MainFrameActivity and the screens change it in place. */
    public WebFlags webFlags;

    /**
     * The order of the steps below matters: install time and launch count are set first, then the
     * pending default flags, and the upgrade last with both fields already assigned, since the
     * upgrade steps are given the store and this object.
     */
    public SettingsAccessorImpl(PrefsStore prefs, Store memory) {
        this.prefs = prefs;
        this.memory = memory;
        // Written only when absent, so the first build after install keeps its time for good;
        // resetSettings skips it as part of INTERNAL.
        if (!prefs.contains("installtime")) {
            prefs.putLong("installtime", System.currentTimeMillis());
        }
        // Launches count from the one on which the agreement was accepted, so it shows until then.
        if (isPrivacyAccepted()) {
            // Counts once per built instance, only after acceptance: accepted on a run with count
            // 0, setAgreementState sets 1, the next process start makes it 2, the one after 3.
            prefs.putInt("launchcount", getLaunchCount() + 1);
        }
        // Marks kept by setDefaultFlags (a language change) reach this run once.
        DefaultFlags.getInstance().flags |= intValue("defaultflags");
        // Cleared right after being merged, so the marks affect one run only unless
        // setDefaultFlags stores them again.
        prefs.putInt("defaultflags", 0);
        // A stored version of 7 or more returns at once, so after the first run of a new version
        // this does no work.
        upgrade();
    }

    /** Runs, lowest version first, each step above the stored version, then stores the newest. */
    public final void upgrade() {
        // A fresh install has no stored version and reads the default 0, so every step with a
        // version above 0 runs.
        int version = intValue("version");
        if (version >= VERSION) {
            return;
        }
        // The order of this list does not matter; the sort below fixes the order in which the
        // steps run.
        List<Upgrade> steps = new ArrayList<>(Arrays.asList(new CustomizationUpgrade(prefs, this),
                new WebSettingsUpgrade(prefs, this), new FlagUpgrade(), new ColorUpgrade(this),
                new SearchEngineUpgrade(prefs, this)));
        // Sorting before the loop ensures that a step working on values left by an earlier step
        // sees them already converted.
        Collections.sort(steps, ItemOrderComparator.INSTANCE);
        for (Upgrade step : steps) {
            // A step at or below the stored version already ran on an earlier launch; a stored 4
            // runs only steps whose getVersion() is 5 or more.
            if (step.getVersion() > version) {
                step.run();
            }
        }
        // Stored even if no step has exactly this version, so the next build returns early at the
        // version check.
        prefs.putInt("version", VERSION);
    }

    public final int intValue(String key) {
        // An absent key gets its KEYS default, for example textsize reads 3 until something is
        // stored.
        return prefs.getInt(key, (Integer) DEFAULTS.get(key));
    }

    public final boolean booleanValue(String key) {
        return prefs.getBoolean(key, (Boolean) DEFAULTS.get(key));
    }

    public final long longValue(String key) {
        return prefs.getLong(key, (Long) DEFAULTS.get(key));
    }

    public final String stringValue(String key) {
        Object def = DEFAULTS.get(key);
        // A String.class default passes null, so for keys such as logohtml or session an absent
        // value reads as null, not as an empty string.
        return prefs.getString(key, def instanceof String ? (String) def : null);
    }

    // ---- web flags

    @Override
    public WebFlags getWebFlags() {
        // Loaded once from the stored webflag, default 4220573; later calls return the same
        // object, so a change one holder makes in place is seen by all.
        if (webFlags == null) {
            webFlags = new WebFlags(intValue("webflag"));
        }
        return webFlags;
    }

    /** Copies the bits into the shared object, so the state of this run (enabled) stays. */
    @Override
    public void setWebFlags(WebFlags flags) {
        // Copies the bits instead of replacing the reference, so holders of the shared object see
        // the new bits; when flags is the shared object itself, as from setModeFlags, the copy
        // changes nothing and only the write below counts.
        getWebFlags().flags = flags.flags;
        prefs.putInt("webflag", flags.flags);
    }

    @Override
    public void setDesktopType(boolean desktopType) {
        // Both desktop setters go through setModeFlags with type true, so both switch bit 2048.
        setModeFlags(true, desktopType);
    }

    @Override
    public void setDesktopView(boolean desktopView) {
        setModeFlags(true, desktopView);
    }

    /** The two modes of the menu: desktop (flag 2048) when type is true, else incognito (64). */
    @Override
    public void setModeFlags(boolean type, boolean enabled) {
        WebFlags flags = getWebFlags();
        // Changes the shared object in place; for example type false with enabled true sets bit 64
        // and leaves the other bits as they were.
        flags.setFlag(type ? 2048 : 64, enabled);
        // Passing the shared object to setWebFlags is what stores the new bits in the preferences.
        setWebFlags(flags);
    }

    @Override
    public int getCookieMode() {
        return intValue("cookiemode");
    }

    @Override
    public int getImageMode() {
        return intValue("imagemode");
    }

    // ---- night mode and dark pages

    @Override
    public boolean setNightMode(boolean night) {
        // Compared before the write so the caller learns whether the mode flipped: false stored,
        // setNightMode(true) returns true; a second call with true returns false.
        boolean changed = isNightMode() != night;
        memory.putBoolean("night", night);
        return changed;
    }

    @Override
    public boolean isNightMode() {
        // Kept in memory with a false default, so each new process starts in day mode until it is
        // set again.
        return memory.getBoolean("night", false);
    }

    @Override
    public boolean isDarkTheme() {
        return isNightMode();
    }

    @Override
    public int getNightMode() {
        // 1 for night, 0 for day, from the same in-memory value.
        return isNightMode() ? 1 : 0;
    }

    @Override
    public boolean isWebDarkModeEnabled() {
        // The dark-page switch is the lasting "nightcss" boolean, separate from the in-memory
        // night mode; setEnabled writes it.
        return booleanValue("nightcss");
    }

    @Override
    public void setEnabled(boolean enabled) {
        prefs.putBoolean("nightcss", enabled);
    }

    @Override
    public int getThemeProgress() {
        return intValue("nightfilter");
    }

    @Override
    public void setThemeProgress(int progress) {
        prefs.putInt("nightfilter", progress);
    }

    @Override
    public int getBrightness() {
        // Brightness is the same stored "nightfilter" progress that setThemeProgress writes.
        return getThemeProgress();
    }

    // ---- language, home page, search

    @Override
    public String getLanguageCode() {
        return stringValue("language");
    }

    @Override
    public void setLocaleTag(String value) {
        prefs.putString("language", value);
    }

    @Override
    public void setLanguageIndex(int langIndex) {
        prefs.putInt("langindex", langIndex);
    }

    @Override
    public String getHomePageUrl() {
        String url = stringValue("homepage");
        // A null or empty stored value, which a restore or a direct put can leave, reads as the
        // home page, so callers never get an empty URL.
        return url == null || url.isEmpty() ? "about:home" : url;
    }

    @Override
    public void setHomePage(String url) {
        prefs.putString("homepage", url);
    }

    @Override
    public String getStartPageUrl() {
        return getHomePageUrl();
    }

    /** The entry of R.array.f: 0 about:home, 1 about:blank, 2 about:bookmarks, 3 another URL. */
    @Override
    public int getStartupPage() {
        // Index in the fixed list: a stored "about:blank" gives 1, an empty value reads as
        // about:home and gives 0, and any other URL is not found (-1) and gives 3.
        int type = Arrays.asList("about:home", "about:blank", "about:bookmarks").indexOf(getHomePageUrl());
        return type < 0 ? 3 : type;
    }

    /** With nothing chosen, the first engine of the region (LocaleIconUtils.buildLanguageOptions). */
    @Override
    public int getEngineId() {
        // Checked with contains rather than intValue, because the KEYS default -1 must not hide
        // the regional choice; once something is stored, even -1, it is returned as is.
        if (prefs.contains("search2")) {
            return intValue("search2");
        }
        // Case-insensitive on the default locale's country; an empty country gives -1.
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry()) ? -2 : -1;
    }

    @Override
    public void setSearchEngine(int engine) {
        prefs.putInt("search2", engine);
    }

    @Override
    public String getCustomSearchUrl() {
        return stringValue("searchurl");
    }

    @Override
    public void setSearchTemplate(String value) {
        prefs.putString("searchurl", value);
    }

    @Override
    public String getSearchTemplate() {
        SearchEngine engine;
        // -999 builds a custom engine from the stored template; -2 to -11 each pick one fixed
        // engine class; -1 and any other id fall to the default branch.
        switch (getEngineId()) {
            case -999:
                engine = new CustomEngine(getCustomSearchUrl());
                break;
            case -2:
                engine = new BaiduEngine();
                break;
            case -3:
                engine = new BingEngine();
                break;
            case -4:
                engine = new SogouEngine();
                break;
            case -5:
                engine = new HaosouEngine();
                break;
            case -6:
                engine = new ShenmaEngine();
                break;
            case -7:
                engine = new YandexEngine();
                break;
            case -8:
                engine = new YahooEngine();
                break;
            case -9:
                engine = new DuckDuckGoEngine();
                break;
            case -10:
                engine = new StartpageEngine();
                break;
            case -11:
                engine = new ToutiaoEngine();
                break;
            default:
                engine = new GoogleEngine();
        }
        // A new engine object is built on each call; the desktop bit of the shared web flags
        // decides between its desktop and mobile URL.
        return getWebFlags().isDesktopMode() ? engine.getDesktopUrl() : engine.getMobileUrl();
    }

    @Override
    public boolean isSearchSuggestEnabled() {
        return booleanValue("searchsuggestion");
    }

    @Override
    public void setSuggestionsDisabled(boolean disable) {
        // Stored inverted: setSuggestionsDisabled(true) writes false, which isSearchSuggestEnabled
        // reads back as off.
        prefs.putBoolean("searchsuggestion", !disable);
    }

    @Override
    public int getSourceFlags() {
        // The remote engine's suggestions (0x10) follow the "searchsuggestion" switch.
        return intValue("searchhint") | (isSearchSuggestEnabled() ? 0x10 : 0);
    }

    @Override
    public int getSearchBarPosition() {
        return intValue("searchbarposition");
    }

    // ---- user agent

    @Override
    public int getUserAgentId() {
        return intValue("uachoice");
    }

    @Override
    public void setUserAgentId(int id) {
        prefs.putInt("uachoice", id);
    }

    @Override
    public int getUserAgentType() {
        return getUserAgentId();
    }

    /** The agent of this run: the WebView's own (MainFrameActivity) or the one chosen since. */
    @Override
    public String getUserAgent() {
        // Null until MainFrameActivity or a later choice sets it in this process; it is not kept
        // across runs.
        return memory.getString("ua", null);
    }

    @Override
    public void setUserAgent(String userAgent) {
        memory.putString("ua", userAgent);
    }

    @Override
    public String getUserAgentSuffix() {
        return stringValue("uasuffix");
    }

    @Override
    public void setCustomHeaders(String value) {
        prefs.putString("headers", value);
    }

    // ---- choices of the settings screens

    @Override
    public int getUrlBarContent() {
        return intValue("urlbox");
    }

    /**
     * This int overload writes "urlbox", unlike the String overload above, which writes the
     * in-memory agent.
     */
    @Override
    public void setUserAgent(int content) {
        prefs.putInt("urlbox", content);
    }

    @Override
    public int getBarMode() {
        return intValue("fullscreenmode");
    }

    @Override
    public void setChoiceIndex(int mode) {
        // setAddressBarMode and getFullscreenMode route to this same "fullscreenmode" value.
        prefs.putInt("fullscreenmode", mode);
    }

    @Override
    public void setAddressBarMode(int value) {
        setChoiceIndex(value);
    }

    @Override
    public int getFullscreenMode() {
        return getBarMode();
    }

    @Override
    public boolean isToolbarHidden() {
        // Only the stored value 2 means hidden; 0, 1 and any other value mean shown.
        return getBarMode() == 2;
    }

    @Override
    public int getFontScale() {
        // getToolbarPosition returns this same "appui2" value.
        return intValue("appui2");
    }

    @Override
    public void setSelectedChoice(int layout) {
        prefs.putInt("appui2", layout);
    }

    @Override
    public int getToolbarPosition() {
        return getFontScale();
    }

    @Override
    public int getFontSize() {
        return intValue("textsize");
    }

    @Override
    public void setFontSize(int size) {
        prefs.putInt("textsize", size);
    }

    @Override
    public int getTextSize() {
        return getFontSize();
    }

    /** Text zoom in percent: size 3 is 100, each step 15 (the preview of the font size slider). */
    @Override
    public int getTextZoom() {
        // Smaller sizes zoom in: size 3 gives 100, size 1 gives 100 + 2 * 15 = 130, size 5 gives
        // 100 - 2 * 15 = 70.
        return 100 + (3 - getFontSize()) * 15;
    }

    @Override
    public void setDefaultZoom(int value) {
        prefs.putInt("defaultzoom", value);
    }

    @Override
    public int getOrientation() {
        return intValue("screenOrientation");
    }

    @Override
    public void setTabLimit(int value) {
        // setCacheMode stores into this same "screenOrientation" key.
        prefs.putInt("screenOrientation", value);
    }

    @Override
    public void setCacheMode(int cacheMode) {
        setTabLimit(cacheMode);
    }

    @Override
    public boolean isDownloadCompleteShown() {
        return booleanValue("colormode");
    }

    @Override
    public void setColorMode(boolean on) {
        prefs.putBoolean("colormode", on);
    }

    @Override
    public int getSortOrder() {
        return intValue("restoreclosedtabs");
    }

    @Override
    public void setScaleType(int mode) {
        prefs.putInt("restoreclosedtabs", mode);
    }

    @Override
    public boolean isTabRestoreEnabled() {
        // Any nonzero value turns restore on; the default 1 keeps it on until 0 is stored.
        return getSortOrder() != 0;
    }

    @Override
    public boolean isFullscreen() {
        return booleanValue("fullscreen");
    }

    @Override
    public void setFullscreen(boolean value) {
        prefs.putBoolean("fullscreen", value);
    }

    @Override
    public int getClearDataMask() {
        return intValue("cleardata2");
    }

    @Override
    public void setClearDataFlags(int mask) {
        prefs.putInt("cleardata2", mask);
    }

    @Override
    public int getClearDataExitFlags() {
        return intValue("cleardataonexit2");
    }

    @Override
    public void setAutoClearMode(int value) {
        prefs.putInt("cleardataonexit2", value);
    }

    @Override
    public int getPrivacyFlags() {
        return intValue("privacy");
    }

    @Override
    public void setFlags(int mask) {
        prefs.putInt("privacy", mask);
    }

    @Override
    public int getSelectedMask() {
        return intValue("sslmask");
    }

    @Override
    public void setSelectedMask(int mask) {
        prefs.putInt("sslmask", mask);
    }

    @Override
    public String getBrowserPackage() {
        return stringValue("browserpackage");
    }

    @Override
    public void setBrowserPackage(String packageName) {
        prefs.putString("browserpackage", packageName);
    }

    @Override
    public int getSortMode() {
        return intValue("bookmarksorder");
    }

    @Override
    public void setBookmarkSortOrder(int order) {
        prefs.putInt("bookmarksorder", order);
    }

    // ---- toolbar buttons, swipes and other gestures

    @Override
    public void setBackAction(int value) {
        prefs.putInt("keyback", value);
    }

    @Override
    public int getBackButtonAction() {
        return intValue("keyback");
    }

    @Override
    public int getForwardButtonAction() {
        return intValue("keyforward");
    }

    @Override
    public void setForwardButtonAction(int action) {
        prefs.putInt("keyforward", action);
    }

    @Override
    public int getHomeButtonAction() {
        return intValue("keyhome");
    }

    @Override
    public void setHomeButtonAction(int action) {
        prefs.putInt("keyhome", action);
    }

    @Override
    public int getTabButtonAction() {
        return intValue("keytab");
    }

    @Override
    public void setTabButtonAction(int action) {
        prefs.putInt("keytab", action);
    }

    @Override
    public int getMenuButtonAction() {
        return intValue("keymenu");
    }

    @Override
    public void setMenuButtonAction(int action) {
        prefs.putInt("keymenu", action);
    }

    @Override
    public int getSwipeLeftAction() {
        return intValue("gesturetoolbarleft");
    }

    @Override
    public void setSwipeLeftAction(int action) {
        prefs.putInt("gesturetoolbarleft", action);
    }

    @Override
    public int getSwipeRightAction() {
        return intValue("gesturetoolbarright");
    }

    @Override
    public void setSwipeRightAction(int action) {
        prefs.putInt("gesturetoolbarright", action);
    }

    @Override
    public void setSwipeAction(int value) {
        prefs.putInt("swipe", value);
    }

    @Override
    public void setLongPressAction(int value) {
        prefs.putInt("longpress", value);
    }

    @Override
    public void setDoubleTapAction(int value) {
        prefs.putInt("doubletap", value);
    }

    @Override
    public void setVolumeKeyAction(int value) {
        prefs.putInt("volume", value);
    }

    @Override
    public boolean isGestureEnabled() {
        return booleanValue("backforwardgesture");
    }

    @Override
    public void setGesturesDisabled(boolean disable) {
        // Stored inverted: disable true writes false.
        prefs.putBoolean("backforwardgesture", !disable);
    }

    @Override
    public int getGestureMode() {
        return intValue("gesturemode");
    }

    @Override
    public boolean isDataSaverEnabled() {
        // Data saver reads and writes the "backforwardgesture" value; setDataSaverEnabled(false)
        // becomes setGesturesDisabled(true), which stores false.
        return isGestureEnabled();
    }

    @Override
    public void setDataSaverEnabled(boolean enabled) {
        setGesturesDisabled(!enabled);
    }

    @Override
    public boolean isFirewallEnabled() {
        // Any nonzero volume action counts as enabled.
        return intValue("volume") != 0;
    }

    @Override
    public void setFirewallEnabled(boolean enabled) {
        // Writes 1 or 0 over whatever action setVolumeKeyAction stored before.
        setVolumeKeyAction(enabled ? 1 : 0);
    }

    @Override
    public boolean isVibrationEnabled() {
        return booleanValue("vibrate");
    }

    @Override
    public void setVibrationDisabled(boolean disable) {
        // Stored inverted, like the other disable setters.
        prefs.putBoolean("vibrate", !disable);
    }

    // ---- downloads

    @Override
    public String getDownloadPath() {
        return stringValue("downloadpath");
    }

    @Override
    public void setDownloadPath(String value) {
        prefs.putString("downloadpath", value);
    }

    @Override
    public void setSavePath(String value) {
        setDownloadPath(value);
    }

    /** The folder as its row shows it: a document tree by its path in the volume. */
    @Override
    public String getDisplayValue(Context context) {
        String path = getDownloadPath();
        // Only document-tree URIs are shortened; plain paths such as the default "Download" are
        // returned as stored.
        if (path != null && path.startsWith("content://")) {
            String document = Uri.parse(path).getLastPathSegment();
            // The last segment comes back decoded, so a tree ending in primary%3ADownload%2FSub
            // gives "primary:Download/Sub" and the text after the first colon, "Download/Sub";
            // with no colon indexOf gives -1 and the whole segment is returned.
            return document == null ? path : document.substring(document.indexOf(':') + 1);
        }
        return path;
    }

    @Override
    public String getDisplayLabel(Context mContext) {
        return getDisplayValue(mContext);
    }

    @Override
    public String getSystemDownloadIds() {
        return stringValue("downloadids");
    }

    @Override
    public void setSystemDownloadIds(String value) {
        prefs.putString("downloadids", value);
    }

    @Override
    public int getDownloadMode() {
        return intValue("downloadmode");
    }

    @Override
    public int getDownloadThreads() {
        return intValue("threads");
    }

    @Override
    public void setStorageLocation(int value) {
        prefs.putInt("storage", value);
    }

    @Override
    public String getExportPath() {
        return stringValue("exportpath");
    }

    // ---- home page design, stored as the packed int of each info class

    @Override
    public LogoDesignInfo getLogoDesign() {
        // Each design getter builds a new info object from the stored packed int, so a change made
        // on that object counts only once it is passed to the matching setter.
        return new LogoDesignInfo(intValue("logoinfo2"));
    }

    @Override
    public void setLogoDesign(LogoDesignInfo designInfo) {
        // Stores the object's packed bits; the next get rebuilds an equal object from them.
        prefs.putInt("logoinfo2", designInfo.flags);
    }

    @Override
    public LogoStrokeDesignInfo getLogoStrokeDesign() {
        return new LogoStrokeDesignInfo(intValue("custominfo"));
    }

    @Override
    public void setLogoStrokeDesign(LogoStrokeDesignInfo designInfo) {
        prefs.putInt("custominfo", designInfo.flags);
    }

    @Override
    public FavoritesDesignInfo getFavoritesDesign() {
        return new FavoritesDesignInfo(intValue("favinfo"));
    }

    @Override
    public void setFavoritesDesign(FavoritesDesignInfo designInfo) {
        prefs.putInt("favinfo", designInfo.flags);
    }

    @Override
    public SearchBoxDesignInfo getSearchBoxDesign() {
        return new SearchBoxDesignInfo(intValue("searchinfo"));
    }

    @Override
    public void setSearchBoxDesign(SearchBoxDesignInfo designInfo) {
        prefs.putInt("searchinfo", designInfo.flags);
    }

    @Override
    public BackgroundDesignInfo getBackgroundDesign() {
        return new BackgroundDesignInfo(intValue("bginfo"));
    }

    @Override
    public void setBackgroundDesign(BackgroundDesignInfo backgroundInfo) {
        prefs.putInt("bginfo", backgroundInfo.flags);
    }

    @Override
    public int getLogoStyle() {
        // The key is spelled "logochioce", as in KEYS; both must keep that spelling or the value
        // falls back to its default.
        return intValue("logochioce");
    }

    @Override
    public void setLogoType(int type) {
        prefs.putInt("logochioce", type);
    }

    @Override
    public String getLogoText() {
        return stringValue("logotext");
    }

    @Override
    public void setLogoText(String text) {
        prefs.putString("logotext", text);
    }

    @Override
    public String getLogoHtml() {
        return stringValue("logohtml");
    }

    @Override
    public void setLogoHtml(String html) {
        prefs.putString("logohtml", html);
    }

    @Override
    public void setLogoFile(String path) {
        prefs.putString("logofile", path);
    }

    @Override
    public int getBackgroundColor() {
        return intValue("bgcolor");
    }

    @Override
    public void setBackgroundColor(int color) {
        prefs.putInt("bgcolor", color);
    }

    @Override
    public String getBackgroundPath() {
        return stringValue("bgpath");
    }

    @Override
    public void setBackgroundPath(String path) {
        prefs.putString("bgpath", path);
    }

    @Override
    public String getForegroundColor() {
        return stringValue("foreground");
    }

    @Override
    public String getSkin() {
        return stringValue("skin");
    }

    @Override
    public void setSkin(String skin) {
        prefs.putString("skin", skin);
    }

    @Override
    public int getThemeColor() {
        return intValue("urlbarcolor");
    }

    @Override
    public int getAccentColor() {
        return intValue("accentcolor");
    }

    @Override
    public void setStatusBarColor(int value) {
        prefs.putInt("statusbarcolor", value);
    }

    @Override
    public void setNavigationBarColor(int value) {
        prefs.putInt("navbarcolor", value);
    }

    /** Kept as comma-separated numbers. */
    @Override
    public int[] getColors() {
        String text = stringValue("colors");
        // Absent or empty gives an empty array, not null.
        if (text == null || text.isEmpty()) {
            return new int[0];
        }
        String[] parts = text.split(",");
        int[] colors = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each part must be a plain decimal int: "1,-16777216" gives {1, -16777216}, while a
            // space or an empty part makes parseInt throw NumberFormatException.
            colors[i] = Integer.parseInt(parts[i]);
        }
        return colors;
    }

    @Override
    public void setColors(int[] colors) {
        StringBuilder text = new StringBuilder();
        for (int color : colors) {
            // A comma goes before every number except the first: {1, 2, 3} gives "1,2,3", and an
            // empty array stores "", which getColors reads back as an empty array.
            text.append(text.length() == 0 ? "" : ",").append(color);
        }
        prefs.putString("colors", text.toString());
    }

    @Override
    public String getAppTheme() {
        return stringValue("apptheme");
    }

    @Override
    public int getHomeColumnCount() {
        return intValue("homecolumns");
    }

    @Override
    public int getHomeStyle() {
        return intValue("homestyle");
    }

    @Override
    public void setHomeLayout(int value) {
        prefs.putInt("homelayout", value);
    }

    // ---- text and reading

    @Override
    public String getFontName() {
        return stringValue("typeface");
    }

    @Override
    public void setTypeface(String value) {
        prefs.putString("typeface", value);
    }

    @Override
    public void setFontFamily(int value) {
        prefs.putInt("fontfamily", value);
    }

    @Override
    public int getFontWeight() {
        return intValue("fontweight");
    }

    @Override
    public int getReaderFontSize() {
        return intValue("readerfont");
    }

    @Override
    public void setTextEncoding(int value) {
        prefs.putInt("encoding", value);
    }

    @Override
    public void setLineSpacing(int value) {
        prefs.putInt("linespacing", value);
    }

    @Override
    public void setPageMargin(int value) {
        prefs.putInt("pagemargin", value);
    }

    @Override
    public void setReadingMode(int value) {
        prefs.putInt("readingmode", value);
    }

    @Override
    public void setTranslationMode(int value) {
        prefs.putInt("translation", value);
    }

    // ---- screen and layout

    @Override
    public void setUiScale(int value) {
        prefs.putInt("uiscale", value);
    }

    @Override
    public void setMenuStyle(int value) {
        prefs.putInt("menustyle", value);
    }

    @Override
    public void setFloatingButtonMode(int value) {
        prefs.putInt("fab", value);
    }

    @Override
    public void setBottomBarMode(int value) {
        prefs.putInt("bottombar", value);
    }

    @Override
    public void setTabSwitcherStyle(int value) {
        prefs.putInt("tabswitcher", value);
    }

    @Override
    public int getScrollMode() {
        return intValue("scrollmode");
    }

    @Override
    public void setSplashDuration(int value) {
        prefs.putInt("splash", value);
    }

    @Override
    public void setScreenTimeout(int value) {
        prefs.putInt("screentimeout", value);
    }

    @Override
    public void setKeepScreenOn(boolean value) {
        prefs.putBoolean("keepscreenon", value);
    }

    @Override
    public boolean isAutoRotate() {
        return booleanValue("autorotate");
    }

    @Override
    public void setClipboardMode(int value) {
        prefs.putInt("clipboard", value);
    }

    @Override
    public void setSelectedIndex(int index) {
        prefs.putInt("selectedindex", index);
    }

    @Override
    public FlagSet getLayoutOptions() {
        // The FlagSet starts with no bits; only its enabled field carries the stored
        // "layoutoption" value.
        FlagSet options = new FlagSet(0);
        options.enabled = booleanValue("layoutoption");
        return options;
    }

    // ---- tabs, pages and history

    @Override
    public int getTabCount() {
        return intValue("tabcount");
    }

    @Override
    public String getCurrentTab() {
        return stringValue("currenttab");
    }

    @Override
    public void setCurrentTab(String tab) {
        prefs.putString("currenttab", tab);
    }

    @Override
    public String getSavedTabs() {
        return stringValue("savedtabs");
    }

    @Override
    public String getLastUrl() {
        return stringValue("lasturl");
    }

    @Override
    public void setRecentUrl(String value) {
        prefs.putString("lasturl", value);
    }

    @Override
    public void setUndoUrl(String undoUrl) {
        prefs.putString("undourl", undoUrl);
    }

    @Override
    public void setWelcomeUrl(String value) {
        prefs.putString("welcomeurl", value);
    }

    @Override
    public void setTitle(String title) {
        prefs.putString("title", title);
    }

    @Override
    public void setPageTitle(String title) {
        // setPageTitle and setTitle both write "title".
        setTitle(title);
    }

    @Override
    public void setName(String name) {
        prefs.putString("name", name);
    }

    @Override
    public int getHistoryLimit() {
        return intValue("historylimit");
    }

    @Override
    public String getBlockedHosts() {
        return stringValue("blockedhosts");
    }

    @Override
    public void setCookieData(String value) {
        prefs.putString("cookies", value);
    }

    @Override
    public String getSessionData() {
        return stringValue("session");
    }

    @Override
    public void setData(String data) {
        // setData writes the same "session" key that getSessionData reads.
        prefs.putString("session", data);
    }

    @Override
    public boolean isAutoFillEnabled() {
        return booleanValue("autofill");
    }

    @Override
    public void setUseDefault(boolean useDefault) {
        prefs.putBoolean("usedefault", useDefault);
    }

    // ---- ad block, prompts

    @Override
    public boolean isUseCommonRules() {
        return booleanValue("builtin");
    }

    @Override
    public void setUseCommonRules(boolean use) {
        prefs.putBoolean("builtin", use);
    }

    @Override
    public int getCommonRulesCount() {
        return intValue("commonrules");
    }

    @Override
    public int getCommonRulesSize() {
        return intValue("commonrulessize");
    }

    @Override
    public void setCommonRules(int count, int size) {
        // Count and size are stored as a pair so that the two getters describe the same rule set.
        prefs.putInt("commonrules", count);
        prefs.putInt("commonrulessize", size);
    }

    @Override
    public int getPromptCount() {
        return intValue("promptcount");
    }

    @Override
    public void setPromptCount(int count) {
        prefs.putInt("promptcount", count);
    }

    // ---- sync account and backup

    @Override
    public String getCloudUserName() {
        return stringValue("clouduser");
    }

    @Override
    public void setUsername(String user) {
        prefs.putString("clouduser", user);
    }

    @Override
    public String getCloudPassword() {
        return stringValue("cloudpsw");
    }

    /** Kept as its MD5 in hex, which is what the sync server and the delete check compare. */
    @Override
    public void setPassword(String password) {
        try {
            // MD5 of the UTF-8 bytes; a null password throws inside the try and comes out wrapped
            // like any other failure.
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            // The signum 1 keeps the number positive, and %032x pads with leading zeros that
            // BigInteger drops, so the text is always 32 hex digits; getCloudPassword returns this
            // hash, never the typed password.
            prefs.putString("cloudpsw", String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            // Any failure, including no MD5 provider, surfaces as an unchecked
            // IllegalStateException, and nothing is stored.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isLoggedIn() {
        return booleanValue("loggedin");
    }

    @Override
    public void setLoggedIn(boolean loggedIn) {
        prefs.putBoolean("loggedin", loggedIn);
    }

    @Override
    public boolean isSyncEnabled() {
        // Sync counts as enabled exactly while the stored login flag is set.
        return isLoggedIn();
    }

    @Override
    public int getCloudServer() {
        return intValue("cloudserver");
    }

    @Override
    public void setCloudServer(int server) {
        prefs.putInt("cloudserver", server);
    }

    /** The addresses of the chosen sync server (R.array.c): the main one, or the other. */
    @Override
    public Texts getTexts() {
        // Only server 1 picks the other texts; 0 and any other value give the default ones.
        return getCloudServer() == 1 ? new AltTexts() : new DefaultTexts();
    }

    @Override
    public String getBackupData() {
        return stringValue("backup");
    }

    @Override
    public boolean isBackupPending() {
        return booleanValue("backuppending");
    }

    @Override
    public long getLastBackupTime() {
        return longValue("lastbackup");
    }

    // ---- this installation

    @Override
    public void setAgreementState(int state) {
        prefs.putInt("agreement", state);
        // The launch on which the agreement is accepted is the first one counted, so a later start
        // of MainFrameActivity in this same process skips the agreement too.
        if (state == 1 && getLaunchCount() < 1) {
            // A state other than 1 is stored without touching the count, and a count already at 1
            // or more is not lowered.
            prefs.putInt("launchcount", 1);
        }
    }

    @Override
    public boolean isPrivacyAccepted() {
        // Only the stored value 1 counts as accepted; 0 and any other state do not.
        return intValue("agreement") == 1;
    }

    @Override
    public int getLaunchCount() {
        return intValue("launchcount");
    }

    @Override
    public boolean isFirstLaunch() {
        // True until a launch has been counted, either by setAgreementState or by a build after
        // acceptance.
        return getLaunchCount() < 1;
    }

    @Override
    public long getInstallTime() {
        return longValue("installtime");
    }

    @Override
    public int getLastVersion() {
        return intValue("lastversion");
    }

    @Override
    public int getVersionCode() {
        // This is the settings version that upgrade stores, so after construction it reads 7.
        return intValue("version");
    }

    @Override
    public boolean updateDisabled(boolean disable) {
        // Compared before the write, so the result tells whether the stored value flipped.
        boolean changed = booleanValue("updatedisabled") != disable;
        prefs.putBoolean("updatedisabled", disable);
        return changed;
    }

    @Override
    public void setDefaultFlags(int flags) {
        // Read and cleared by the next constructor, which merges it into DefaultFlags for that
        // run.
        prefs.putInt("defaultflags", flags);
    }

    /** The WebView package of this run (MainFrameActivity), for the device report. */
    @Override
    public void setPageRecord(PageRecord record) {
        // A null record clears only the name; the version and code stay, but getPageRecord returns
        // null whenever the name is null, so they are not read.
        memory.putString("webview", record == null ? null : record.title);
        if (record != null) {
            memory.putString("webviewversion", record.url);
            memory.putLong("webviewcode", record.timestamp);
        }
    }

    @Override
    public PageRecord getPageRecord() {
        String implName = memory.getString("webview", null);
        if (implName == null) {
            return null;
        }
        // Rebuilt from the three in-memory values, with 0 for the last argument; the code reads 0
        // if it was never set.
        return new PageRecord(implName, memory.getString("webviewversion", null),
                memory.getLong("webviewcode", 0), 0);
    }

    @Override
    public String getStringValue(String key) {
        // Reads any key with a null default, without DEFAULTS, so it also works for keys that are
        // not in KEYS.
        return prefs.getString(key, null);
    }

    // ---- whole settings

    /** Every setting with its value; the sync account only when hidden values are asked for. */
    @Override
    public JSONObject toJson(boolean set) throws JSONException {
        JSONObject json = new JSONObject();
        for (Object[] entry : KEYS) {
            String key = (String) entry[0];
            // With set false the sync account keys are left out; with true every KEYS entry is
            // written.
            if (!set && HIDDEN.contains(key)) {
                continue;
            }
            Object value;
            // The class of the default picks the reader, and String.class entries fall to
            // stringValue.
            if (entry[1] instanceof Integer) {
                value = intValue(key);
            } else if (entry[1] instanceof Boolean) {
                value = booleanValue(key);
            } else if (entry[1] instanceof Long) {
                value = longValue(key);
            } else {
                value = stringValue(key);
            }
            // A null value goes in as JSONObject.NULL, because put with null would drop the key;
            // the key stays present, so a restore stores null back.
            json.put(key, value == null ? JSONObject.NULL : value);
        }
        return json;
    }

    /** Stores each known key the object holds, by the type of its default; others are skipped. */
    @Override
    public boolean restoreFromJson(JSONObject jsonObject) {
        // Null input stores nothing and reports false.
        if (jsonObject == null) {
            return false;
        }
        for (Object[] entry : KEYS) {
            String key = (String) entry[0];
            // Keys the object lacks keep their current value; an object holding only "textsize": 5
            // changes just textsize.
            if (!jsonObject.has(key)) {
                continue;
            }
            if (entry[1] instanceof Integer) {
                // A value that cannot be read as the default's type gets the table default
                // instead; HIDDEN keys are not skipped here, unlike toJson.
                prefs.putInt(key, jsonObject.optInt(key, (Integer) entry[1]));
            } else if (entry[1] instanceof Boolean) {
                prefs.putBoolean(key, jsonObject.optBoolean(key, (Boolean) entry[1]));
            } else if (entry[1] instanceof Long) {
                prefs.putLong(key, jsonObject.optLong(key, (Long) entry[1]));
            } else {
                // JSON null is stored as null; any other value is stored as its text, so a number
                // becomes its decimal string.
                prefs.putString(key, jsonObject.isNull(key) ? null : jsonObject.optString(key));
            }
        }
        // Reloads the restored webflag into the shared object, so this run sees the new bits
        // without a restart.
        clearCache();
        return true;
    }

    /** Writes every default back, but the state of this installation; the web flags if asked. */
    @Override
    public void resetSettings(boolean resetWebFlags) {
        for (Object[] entry : KEYS) {
            String key = (String) entry[0];
            // INTERNAL keys always survive, and webflag only when resetWebFlags is false; keys
            // outside KEYS, such as the server addresses, are not touched because the loop walks
            // KEYS only.
            if (INTERNAL.contains(key) || (!resetWebFlags && "webflag".equals(key))) {
                continue;
            }
            if (entry[1] instanceof Integer) {
                prefs.putInt(key, (Integer) entry[1]);
            } else if (entry[1] instanceof Boolean) {
                prefs.putBoolean(key, (Boolean) entry[1]);
            } else if (entry[1] instanceof Long) {
                prefs.putLong(key, (Long) entry[1]);
            } else {
                // Text keys with no default are written as null, so they read back as absent.
                prefs.putString(key, entry[1] instanceof String ? (String) entry[1] : null);
            }
        }
        // Reloads the shared web flags; when webflag was skipped this reads back the unchanged
        // stored value.
        clearCache();
    }

    @Override
    public void applyDefaults() {
        // Unlike a call to resetSettings(false), this also resets the web flags.
        resetSettings(true);
    }

    /** Stores the web flags of this run, the one value kept in memory between writes. */
    @Override
    public void commit() {
        // Nothing to store if getWebFlags was never called in this run, since the stored value is
        // then unchanged.
        if (webFlags != null) {
            prefs.putInt("webflag", webFlags.flags);
        }
    }

    /** Reloads the web flags from storage into the shared object. */
    @Override
    public void clearCache() {
        // With no shared object yet, the next getWebFlags reads storage anyway, so there is
        // nothing to reload.
        if (webFlags != null) {
            webFlags.flags = intValue("webflag");
        }
    }

    // ---- translation service

    @Override
    public String getTranslateServerUrl() {
        // Not in KEYS, so it is not exported, restored or reset; an absent value falls back to a
        // fixed local address.
        return prefs.getString("translateserver", "http://127.0.0.1:8765");
    }

    @Override
    public void setTranslateServerUrl(String url) {
        prefs.putString("translateserver", url);
    }

    // ---- search-suggestion services

    @Override
    public String getSuggestServerUrl(String name, String defaultUrl) {
        // One key per service name: a name "x" reads "suggestserver.x", and the caller supplies
        // the default.
        return prefs.getString("suggestserver." + name, defaultUrl);
    }

    @Override
    public void setSuggestServerUrl(String name, String url) {
        prefs.putString("suggestserver." + name, url);
    }

    // ---- sync server

    @Override
    public String getSyncServerUrl() {
        // Absent reads as an empty string, and like the other server keys it stays out of the
        // KEYS-driven export, restore and reset.
        return prefs.getString("syncserver", "");
    }

    @Override
    public void setSyncServerUrl(String url) {
        prefs.putString("syncserver", url);
    }
}
