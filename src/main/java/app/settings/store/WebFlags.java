package app.settings.store;

public class WebFlags extends FlagSet {

    public WebFlags(int i) {
        super(i);
    }

    public boolean isFlag262144() {
        return hasFlag(262144);
    }

    public boolean isFlag131072() {
        return hasFlag(131072);
    }

    /**
     * Bits 262144 and 131072 form a three-way state: 2 if 262144 is set, otherwise 1 if 131072 is
     * set, otherwise 0. If both are set, 2 wins.
     */
    public int getFlagState() {
        if (isFlag262144()) {
            return 2;
        }
        return isFlag131072() ? 1 : 0;
    }

    public boolean isFlag512() {
        return hasFlag(512);
    }

    public boolean isFlag32768() {
        return hasFlag(32768);
    }

    public boolean isFlag2048() {
        return hasFlag(2048);
    }

    public boolean isFlag64() {
        return hasFlag(64);
    }

    public boolean isFlag8() {
        return hasFlag(8);
    }

    /**
     * With bit 32 set the answer comes from enabled. Otherwise it comes from bit 16.
     */
    public boolean isFlagSelected() {
        return (isFlag32() && this.enabled) || (!isFlag32() && isFlag16());
    }

    public boolean isFlag65536() {
        return hasFlag(65536);
    }

    public boolean isFlag4() {
        return hasFlag(4);
    }

    public boolean isFlag256() {
        return hasFlag(256);
    }

    public boolean isFlag2097152() {
        return hasFlag(2097152);
    }

    public boolean isFlag1048576() {
        return hasFlag(1048576);
    }

    public boolean isFlag2() {
        return hasFlag(2);
    }

    public boolean isFlag32() {
        return hasFlag(32);
    }

    public boolean isFlag16() {
        return hasFlag(16);
    }

    public boolean isFlag524288() {
        return hasFlag(524288);
    }

    public boolean isFlag128() {
        return hasFlag(128);
    }

    public boolean isFlag1() {
        return hasFlag(1);
    }

    public boolean isFlag4096() {
        return hasFlag(4096);
    }

    public boolean isFlag16384() {
        return hasFlag(16384);
    }

    /**
     * Clears the other bit before setting one, so at most one is set. States outside 0..2 leave
     * the flags unchanged.
     */
    public void setFlagState(int state) {
        if (state == 0) {
            setFlag(262144, false);
            setFlag(131072, false);
        } else if (state == 1) {
            setFlag(262144, false);
            setFlag(131072, true);
        } else if (state == 2) {
            setFlag(131072, false);
            setFlag(262144, true);
        }
    }

    // The bits by what they do, under the names their readers use. Each bit follows the rows that
    // toggle it (GeneralSettingsPresenter, SettingsFragment3, PrivacySettingsFragment and the site
    // rows of SiteSettingsFragment, which share their titles), the old keys WebSettingsUpgrade
    // folds in, and the request headers BrowserWebClient turns on (BrowserWebView: feature 1
    // DNT, 2 Save-Data, 4 Sec-GPC, 8 X-Requested-With).

    public boolean hasOption(int flag) {
        return hasFlag(flag);
    }

    public boolean isAdBlockEnabled() {
        return isFlag1();
    }

    public boolean isGeolocationEnabled() {
        return isFlag2();
    }

    public boolean isGeoLocationEnabled() {
        return isFlag2();
    }

    /** The X-Requested-With header of privacy row 63. */
    public boolean isJavaScriptBoostEnabled() {
        return isFlag4();
    }

    /** Old key "java", the rows titled like site row 5, whose site bit 1 is JavaScript. */
    public boolean isJavaScriptEnabled() {
        return isFlag8();
    }

    /** SettingsFragment3 row 3. */
    public boolean isFlag3() {
        return isFlag8();
    }

    /** SettingsFragment row 33. */
    public boolean isReflowEnabled() {
        return isFlag8();
    }

    /** Bit 16, or with bit 32 the state of the network (old keys blockimages and imageswitch). */
    public boolean isLoadImagesEnabled() {
        return isFlagSelected();
    }

    /** Site row 3 blocks images by default when this is false. */
    public boolean isPopupsEnabled() {
        return isLoadImagesEnabled();
    }

    /** Old key incognitoMode: no history (menu item 5). */
    public boolean isIncognito() {
        return isFlag64();
    }

    public boolean isPrivate() {
        return isFlag64();
    }

    public boolean isHistoryDisabled() {
        return isFlag64();
    }

    /** Old key donottrack: the DNT header (privacy row 61). */
    public boolean isMd5SignatureEnabled() {
        return isFlag128();
    }

    public boolean isSkipImages() {
        return isFlag128();
    }

    /** Old key datasaving: the Save-Data header (SettingsFragment3 row 6). */
    public boolean isBlockAllCookies() {
        return isFlag256();
    }

    public boolean isFlag6() {
        return isFlag256();
    }

    /** SettingsFragment3 row 4, SettingsFragment row 34. */
    public boolean isSiteRestrictionEnabled() {
        return isFlag512();
    }

    public boolean isInputAreaEnabled() {
        return isFlag512();
    }

    /** Hides a page while it loads in night mode (PageLoadClient). */
    public boolean isLoadingCoverEnabled() {
        return hasFlag(1024);
    }

    /** Old key requestdesktopsite (menu item 8; site row 2 takes it as its default). */
    public boolean isDesktopMode() {
        return isFlag2048();
    }

    /** Old key webpagedebug (SettingsFragment3 row 5). */
    public boolean isWebDebuggingEnabled() {
        return isFlag4096();
    }

    public boolean isDebugEnabled() {
        return isFlag4096();
    }

    public boolean isFlag5() {
        return isFlag4096();
    }

    /** Old key 3rdcookies, inverted: third-party cookies are blocked while it is set. */
    public boolean isMuted() {
        return isFlag16384();
    }

    public boolean isThirdPartyCookiesEnabled() {
        return !isFlag16384();
    }

    /** Old key blockpopup (SettingsFragment3 row 2). */
    public boolean isBlocking() {
        return isFlag32768();
    }

    public boolean isFullScreen() {
        return isFlag32768();
    }

    /** Privacy row 64. */
    public boolean isSavePasswords() {
        return isFlag65536();
    }

    public boolean isSavePasswordEnabled() {
        return isFlag65536();
    }

    /** The default of a site's page darkening; WebSettingsUpgrade always sets this bit. */
    public boolean isDarkPageEnabled() {
        return hasFlag(8192);
    }

    public boolean isTextReflow() {
        return isFlag524288();
    }

    /** The Sec-GPC header of privacy row 65. */
    public boolean isFetchZipEnabled() {
        return isFlag1048576();
    }

    public boolean isPinned() {
        return isFlag1048576();
    }

    public boolean isSafeBrowsingEnabled() {
        return isFlag2097152();
    }

    public boolean isSafeBrowsingDisabled() {
        return !isFlag2097152();
    }

    public boolean isFlag9() {
        return isFlag2097152();
    }
}
