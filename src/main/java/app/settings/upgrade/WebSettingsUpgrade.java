/*
 * Version 3 step: folds the old boolean web keys into one WebFlags value and saves it through
 * setWebFlags.
 */
package app.settings.upgrade;

import app.settings.store.PrefsStore;
import app.settings.store.SettingsAccessor;
import app.settings.store.WebFlags;

import timber.log.Timber;

public class WebSettingsUpgrade implements Upgrade {
    public final PrefsStore prefs;
    public final SettingsAccessor settings;

    public WebSettingsUpgrade(PrefsStore prefsStore, SettingsAccessor settings) {
        this.prefs = prefsStore;
        this.settings = settings;
    }

    @Override
    public void run() {
        WebFlags webFlags = new WebFlags(0);
        // A missing old key takes the matching bit of this fixed default mask; bits not listed
        // below stay cleared whatever the mask holds.
        WebFlags defaultFlags = new WebFlags(4220573);
        webFlags.setFlag(1, this.prefs.getBoolean("adblockplus", defaultFlags.isFlag1()));
        webFlags.setFlag(2, this.prefs.getBoolean("locationaccess", defaultFlags.isFlag2()));
        webFlags.setFlag(4, this.prefs.getBoolean("passwords", defaultFlags.isFlag4()));
        webFlags.setFlag(8, this.prefs.getBoolean("java", defaultFlags.isFlag8()));
        // Stored inverted: blockimages true clears bit 16, and the negated default means a missing
        // key still yields the mask's own bit.
        webFlags.setFlag(16, !this.prefs.getBoolean("blockimages", !defaultFlags.isFlag16()));
        webFlags.setFlag(32, this.prefs.getBoolean("imageswitch", defaultFlags.isFlag32()));
        webFlags.setFlag(64, this.prefs.getBoolean("incognitoMode", defaultFlags.isFlag64()));
        webFlags.setFlag(128, this.prefs.getBoolean("donottrack", defaultFlags.isFlag128()));
        webFlags.setFlag(256, this.prefs.getBoolean("datasaving", defaultFlags.isFlag256()));
        webFlags.setFlag(512, this.prefs.getBoolean("smartback", defaultFlags.isFlag512()));
        // ignoresecondarysslerror is inverted in the same way, as is 3rdcookies for bit 16384.
        webFlags.setFlag(1024, !this.prefs.getBoolean("ignoresecondarysslerror", !defaultFlags.hasFlag(1024)));
        webFlags.setFlag(2048, this.prefs.getBoolean("requestdesktopsite", defaultFlags.isFlag2048()));
        webFlags.setFlag(4096, this.prefs.getBoolean("webpagedebug", defaultFlags.isFlag4096()));
        // Bit 8192 is set on every run, whatever the old keys held.
        webFlags.setFlag(8192, true);
        webFlags.setFlag(16384, !this.prefs.getBoolean("3rdcookies", !defaultFlags.isFlag16384()));
        webFlags.setFlag(32768, this.prefs.getBoolean("blockpopup", defaultFlags.isFlag32768()));
        this.settings.setWebFlags(webFlags);
        Object[] args = new Object[1];
        // Logs the flags in binary, e.g. 8192 alone prints 10000000000000.
        args[0] = Long.toBinaryString((long) webFlags.flags);
        Timber.d("upgrade web settings flag done, result: %s", args);
    }

    @Override
    public int getVersion() {
        return 3;
    }
}
