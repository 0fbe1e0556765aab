/*
 * Holds four fixed int arrays of attribute ids, grouped under toolbar, tab, icon and menu names;
 * any reader sees their entries in the order written here.
 */
package app.ui.theme;

public final class ThemeAttrs {
    public static final int[] toolbarAttrs = {2130968795, 2130968810, 2130968586};

    public static final int[] tabAttrs = {2130968587, 2130968588, 2130968623, 2130968626, 2130968627, 2130968628,
            2130968629, 2130968630, 2130968631, 2130968632};

    public static final int[] iconAttrs = {2130968756, 2130968761, 2130968764};

    public static final int[] menuAttrs = {2130968713, 2130968742, 2130968768, 2130968584, 2130968585, 2130968645,
            2130968651, 2130968661, 2130968664, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670,
            2130968671, 2130968672, 2130968688, 2130968689};
}
