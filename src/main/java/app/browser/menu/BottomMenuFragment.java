/*
 * Shows the browser menu as a dialog, lists either the main entries or the tool entries in a
 * one-column grid, and reports the user's choice to the parent fragment manager when the fragment
 * is destroyed. onCreate reads the width, gravity, page url, title and navigation flags from the
 * arguments. onViewCreated wires the back, forward, home and new-tab shortcut buttons, the shrink
 * and close buttons, and the list. Every choice path sets selectedId, fromShortcut and longPressed
 * and then dismisses, and onDestroy sends those three values as the "menu_result" fragment result.
 * menuMode is 0 while the main entries are shown and 1 after the tool entry has swapped in the
 * tool list.
 */
package app.browser.menu;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;

import app.config.HistoryItem;
import app.net.PageHtml;
import app.settings.store.SettingsAccessor;
import app.ui.ResponsiveDialogFragment;
import app.skin.ui.SkinImageLoader;
import app.util.AppUtils;
import list.widget.BaseRecyclerAdapter;

public class BottomMenuFragment extends ResponsiveDialogFragment {
    public int menuMode;
    /**
     * Defaults to bottom. A gravity from the arguments that contains the TOP bits reverses the
     * child order, turns the shrink arrow and picks the other window animation.
     */
    public int gravity = Gravity.BOTTOM;
    public String url = null;
    public String title = null ;
    public boolean canGoBack;
    public boolean canGoForward;
    /**
     * Stays 0 when the dialog goes away without any choice, so the result then carries id 0.
     */
    public int selectedId = 0 ;
    // whether the menu item is selected from shortcut
    public boolean fromShortcut = false ;
    // whether the menu item is clicked with a long press
    public boolean longPressed = false ;
    /**
     * -1 equals WindowManager.LayoutParams.MATCH_PARENT, so the dialog spans the window unless the
     * arguments give a width.
     */
    public int width = -1;
    public SettingsAccessor settings;
    public List<MenuItem> items;
    public MenuAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();

        // apply size, gravity and animation to the dialog window
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = gravity;
                params.dimAmount = 0.2f;
                // Gravity.TOP is 0x30 and Gravity.BOTTOM is 0x50. Since 0x50 & 0x30 = 0x10, which
                // is not 0x30, a bottom gravity selects the second style and only a gravity
                // holding both TOP bits selects the first.
                params.windowAnimations = (gravity & Gravity.TOP) == Gravity.TOP ? R.style.t
                        : R.style.s;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        SkinImageLoader skin = SkinImageLoader.getInstance();
        skin.applySkin(rootView, skin.skinPath);

        // populateMainItems and onItemClick clear and refill this same list in place, then call
        // notifyDataSetChanged.
        items = new ArrayList<>();

        RecyclerView rv = rootView.findViewById(R.id.db);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setLayoutManager(new GridLayoutManager(requireContext(), 1));

        View backBt = rootView.findViewById(R.id.go_back);
        View forwardBt = rootView.findViewById(R.id.go_forward);
        View menuExitBt = rootView.findViewById(R.id.go_home);

        View addTabBt = rootView.findViewById(R.id.menu_shortcut_add_tab);
        // Shortcut buttons report their own view id as selectedId with fromShortcut true, whereas
        // list entries report MenuItem ids.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int svgId = view.getId() ;
                fromShortcut = true ;
                selectedId = svgId ;
                longPressed = false ;
                closeMenu();
            }
        };
        forwardBt.setOnClickListener(clickListener);
        backBt.setOnClickListener(clickListener);
        menuExitBt.setOnClickListener(clickListener);
        addTabBt.setOnClickListener(clickListener);

        // Disabled buttons stay visible at half opacity.
        forwardBt.setEnabled(canGoForward);
        forwardBt.setAlpha(canGoForward ? 1.0f : 0.5f);

        backBt.setEnabled(canGoBack);
        backBt.setAlpha(canGoBack ? 1.0f : 0.5f);

        // The home button is disabled when the current url already is the home page.
        boolean shouldShowMenuExit = !PageHtml.isHomePage(requireContext(), url);
        menuExitBt.setEnabled(shouldShowMenuExit);
        menuExitBt.setAlpha(shouldShowMenuExit ? 1.0f : 0.5f);

        View shrinkBt = rootView.findViewById(R.id.c0);
        // Removing and re-adding rv makes it the root's last child for a top-anchored menu, and
        // the shrink arrow is turned 180 degrees.
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            ViewGroup holder = ((ViewGroup) rootView);
            holder.removeView(rv);
            holder.addView(rv);
            shrinkBt.setRotation(180);
        }
        shrinkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the main list the shrink button dismisses the menu. In the tool list it
                // returns to the main list instead.
                if (menuMode == 0) {
                    closeMenu() ;
                } else {
                    populateMainItems() ;
                }

            }
        });

        View closeBt = rootView.findViewById(R.id.c3);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClick() ;
            }
        });

        // The adapter must exist before populateMainItems runs, because that method ends with
        // adapter.notifyDataSetChanged().
        adapter = new MenuAdapter(items);
        populateMainItems();
        rv.setAdapter(adapter);

        // handle item click
        adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BottomMenuFragment.this.onItemClick(position) ;
            }
        } ;
        adapter.longClickListener = new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                return BottomMenuFragment.this.onItemLongClick(position) ;
            }
        } ;
    }

    /**
     * Returns false for a separator (id -1), so that long press stays unconsumed. Any other entry
     * is reported with longPressed true and fromShortcut false.
     */
    public boolean onItemLongClick(int position) {
        fromShortcut = false ;
        int id = items.get(position).id ;
        if (id < 0)
            return false ;

        selectedId = id ;
        longPressed = true ;
        closeMenu();
        return true ;
    }

    public void closeMenu() {
        dismiss();
    }

    /**
     * Builds the icon with AppUtils.getIconDrawable from the icon resource and the iconNameId
     * string, and takes the title from titleId. It needs the fragment attached because it calls
     * requireContext().
     */
    public final MenuItem createItem(int rid, int iconResId, int iconNameId, int titleId, boolean enabled, boolean highlighted) {
        Drawable icon = AppUtils.getIconDrawable(requireContext(), iconResId, getResources().getString(iconNameId));
        return new MenuItem(rid, icon, getResources().getString(titleId), enabled, highlighted);
    }

    /**
     * Builds fifteen entries, three of them separators. The night, incognito, desktop and
     * full-screen entries are highlighted from settings, which onCreate must already have set.
     */
    public final void populateMainItems() {
        items.clear() ;
        items.add(createItem(2, R.drawable.svg_bookmark, R.string.nn, R.string.g, true, false));
        items.add(createItem(3, R.drawable.svg_timer, R.string.nz, R.string.a1, true, false));
        items.add(createItem(4, R.drawable.svg_download, R.string.nr, R.string.w, true, false));
        items.add(new MenuItem()); // separator
        items.add(createItem(1, R.drawable.svg_moon, R.string.o7, R.string.a9, true, settings.isNightMode()));
        items.add(createItem(5, R.drawable.svg_eye_closed, R.string.o2, R.string.a2, true, settings.getTabSettings().isIncognito()));
        items.add(createItem(8, R.drawable.svg_laptop, R.string.nq, R.string.ac, true, settings.getTabSettings().isDesktopMode()));
        items.add(createItem(16, R.drawable.svg_maximise, R.string.nx, R.string.a0, true, settings.isFullScreen()));
        items.add(new MenuItem()); // separator

        HistoryItem item = PageHtml.getBookmarkStore().findBookmarkByUrl(url);
        // The page counts as bookmarked only when a bookmark is found with a non-negative id. The
        // star entry is then highlighted and uses the other title string.
        boolean isBookmarked = item != null && item.id >= 0;
        items.add(createItem(7, R.drawable.svg_star, R.string.nl, isBookmarked ? R.string.c8 : R.string.a, true, isBookmarked));
        items.add(createItem(11, R.drawable.svg_search, R.string.nv, R.string.z, true, false));
        items.add(createItem(6, R.drawable.svg_share_android, R.string.og, R.string.an, true, false));
        items.add(createItem(9, R.drawable.svg_tool, R.string.oj, R.string.ap, true, false));
        items.add(new MenuItem()); // separator
        items.add(createItem(10, R.drawable.svg_settings, R.string.of, R.string.lz, true, false));
        menuMode = 0 ;

        adapter.notifyDataSetChanged();

    }

    /**
     * Separators are ignored. Any id except 9 is reported and closes the menu. Id 9 keeps the
     * dialog open and replaces the list with the tool entries.
     */
    public void onItemClick(int position) {
        int id = items.get(position).id ;
        if (id < 0)
            return ;

        if (id != 9) {
            fromShortcut = false;
            selectedId = id ;
            longPressed = false ;
            closeMenu();
            return ;
        }

        Dialog dialog = getDialog() ;
        Window window = null ;
        if (dialog != null ) {
            window = dialog.getWindow() ;
        }

        // tool
        items.clear();

        boolean notKnownWebPage = !PageHtml.isInternalPage(requireContext(), url);

        boolean enableTranslation =
                URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url);
        // Saving to file is disabled when the page itself is a file: URL.
        boolean shouldEnableSaveToFile = !URLUtil.isFileUrl(url);
        items.add(createItem(12, R.drawable.svg_save, R.string.ob, R.string.ak, shouldEnableSaveToFile, false));
        items.add(createItem(13, R.drawable.svg_layers, R.string.oc, R.string.al, true, false));
        items.add(createItem(24, R.drawable.svg_window,
                R.string.ic_add_shortcut, R.string.b2, true, false));
        items.add(createItem(25, R.drawable.svg_aperture,
                R.string.ic_scan_qrcode, R.string.l_, true, false));
        // This entry is enabled only when the url is not an internal page.
        items.add(createItem(14, R.drawable.d2, R.string.ok, R.string.aq, notKnownWebPage, false));
        settings.getTabSettings() ;
        items.add(createItem(18, R.drawable.svg_film, R.string.oa, R.string.kx, true, false));
        int appIndependentFlag = settings.getAppIndependentFlag();
        // Highlighted for any non-zero app-independent flag.
        items.add(createItem(19, R.drawable.d4, R.string.ol, R.string.b5, true, appIndependentFlag != 0));

        items.add(createItem(22, R.drawable.svg_extension, R.string.ic_script, R.string.m6, true, false));
        items.add(createItem(23, R.drawable.svg_filter, R.string.ic_ad_filter, R.string.c3, true, false));

        // From now on the shrink button restores the main list instead of closing.
        menuMode = 1 ;

        adapter.notifyDataSetChanged();
    }

    /**
     * Reports the fixed id 21, which neither list assigns to an entry.
     */
    public void onCloseClick() {
        fromShortcut = false;
        selectedId = 21 ;
        longPressed = false ;
        closeMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onViewCreated builds the entries, since several of them read it.
        settings = PageHtml.getSettings();

        // Without arguments the field defaults stay in place: full width, bottom gravity, null url
        // and title, and both navigation flags false.
        Bundle args = getArguments();
        if (args != null) {
            width = args.getInt("width", width);
            gravity = getArguments().getInt("gravity", gravity);
            url = getArguments().getString("url", url);
            title = getArguments().getString("title", title) ;
            canGoBack = getArguments().getBoolean("canGoBack", false);
            canGoForward = getArguments().getBoolean("canGoForward", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c, container, false);
    }

    /**
     * Runs however the dialog ends, so the parent receives a result even when nothing was chosen.
     * Listeners on "menu_result" read the keys id, shortcut and long_pressed.
     */
    @Override
    public void onDestroy() {
            Bundle result = new Bundle();
            result.putInt("id", selectedId);
            result.putBoolean("shortcut", fromShortcut);
            result.putBoolean("long_pressed", longPressed);

            getParentFragmentManager().setFragmentResult("menu_result", result);

            super.onDestroy() ;
    }
}
