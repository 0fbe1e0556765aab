package app.download3;

/**
 * The browsers offered for opening links outside this app (general settings item 15). Column 0
 * of each row is the package name; "" means ask every time and "system" the system's choice.
 * Other rows are listed only when that package is installed and enabled.
 */
public class BrowserPackageList {
    public static final String[][] PACKAGES = {
            {""},
            {"system"},
            {"com.android.chrome"},
            {"org.mozilla.firefox"},
            {"com.microsoft.emmx"},
            {"com.opera.browser"},
            {"com.brave.browser"},
            {"com.sec.android.app.sbrowser"},
            {"com.duckduckgo.mobile.android"},
    };

    public static final BrowserPackageList INSTANCE = new BrowserPackageList();

    public static BrowserPackageList getInstance() {
        return INSTANCE;
    }
}
