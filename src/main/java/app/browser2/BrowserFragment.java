package app.browser2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.browser.main.BrowserController;
import app.browser.menu.BottomMenuFragment;
import app.browser.main.NavigationController;
import app.browser.main.PageScroller;
import app.browser.tab.BrowserWebView;
import app.browser.webclient.BrowserWebClient;
import app.browser.webclient.CustomViewClient;
import app.browser.webclient.FaviconColorClient;
import app.browser.webclient.FileChooserClient;
import app.browser.webclient.JsDialogChromeClient;
import app.browser.webclient.PageLoadClient;
import app.browser.webclient.PermissionChromeClient;
import app.browser.webclient.ResourceBlockingClient;
import app.browser.webclient.SslErrorClient;
import app.browser.webclient.UserScriptClient;
import app.browser.webclient.WindowChromeClient;
import app.cache.LoadStateRegistry;
import app.cache.UrlDecisionStore;
import app.script.model.ScriptMeta;
import app.di.AppComponent;
import app.download3.DownloadDialog;
import app.download3.DownloadInfo;
import app.nav.fragment.DetachableFragment;
import app.nav.fragment.IntentHandler;
import app.net.PageHtml;
import app.pageinfo.FindFragment;
import app.pageinfo.PlayerFragment;
import app.pageinfo.TabPanelFragment;
import app.pager.EdgeGesturePager;
import app.pager.GesturePager;
import app.script.model.ScriptEntry;
import app.search.ui.SearchFragment;
import app.settings.store.SettingsAccessor;
import app.tabs.manager.TabManager;
import app.tabs.model.Tab;
import app.tabs.model.TabObserver;
import app.tabs.model.UrlProvider;
import app.tabs.model.UrlSource;
import app.tabs.model.WebTab;
import app.ui.gesture.SwipeGestureHelper;
import app.ui.snackbar.Snackbar;
import app.ui.util.UiUtils;
import app.url.UrlUtils;
import app.util.AppUtils;
import app.view.DragTouchListener;
import app.util2.BrowserUtils;
import lib.core.data.script.ScriptDatabase;
import pridelin.blink.BrowserApplication;
import pridelin.blink.R;
import pridelin.blink.support.widget.ViewDraggableLayout;

/**
 * The browser screen: the current tab's page under a toolbar with the address, a bottom bar with
 * back, forward, home, tabs and menu, and the overlays (tab panel, find bar, menu, dialogs) as
 * child fragments over the page. Tabs live in the TabManager; every tab's web views report to
 * one chain of web clients, created here.
 */
public class BrowserFragment extends DetachableFragment implements BrowserWebClient.Host,
        CustomViewClient.CustomViewHost, FileChooserClient.FileChooserHost, WindowChromeClient.TabHost,
        UserScriptClient.BrowserHost, PageLoadClient.TabHost, ResourceBlockingClient.BlockerHost,
        FaviconColorClient.ThemeHost, IntentHandler, BrowserView2, TabObserver {
    public static final int DEFAULT_ID = 0;
    /** Request code of the file chooser. */
    public static int requestCode = 111;
    public static final String TAG = "BrowserFragment";

    public SettingsAccessor settings;
    /** The same settings; the shortcut prompt count lives there. */
    public SettingsAccessor settingsStore;
    public FragmentActivity activity;
    public Context context;
    public Context hostContext;

    public TabManager tabManager;
    public BrowserController controller;
    /** The tab panel's actions (the same controller). */
    public BrowserController tabPanel;
    public BrowserPresenter presenter;
    public BlockerSession blockerSession;
    public final NavigationController navigation = new NavigationController(this);
    public final PageScroller scroller = new PageScroller(this);
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** A dialog or popup over the page; the volume keys leave it alone. */
    public Dialog pendingDialog;
    public PopupWindow pendingPopup;

    // Views
    public RelativeLayout rootView;
    public LinearLayout toolBarView;
    public TextView addressView;
    public ProgressBar progressBar;
    public FrameLayout toolsView;
    public ViewDraggableLayout draggableLayout;
    public ImageView tabButton;
    public FrameLayout contentView;
    /** The page area, faded while the toolbar is dragged to switch tabs. */
    public View dimView;
    /** The "n/m" tab number shown while the toolbar is dragged. */
    public TextView counterView;
    public ImageView swipeIndicator;
    public FrameLayout overlayContainer;
    public FrameLayout playerContainer;
    public FrameLayout fullscreenContainer;
    /** With the bars hidden: a tap opens the menu, a drag to an edge runs a command. */
    public TextView floatButton;
    public EdgeGesturePager pager;
    public BrowserWebView activeWebView;

    // State read by the web clients and helpers
    public boolean ready;
    public boolean toolsHidden;
    public boolean toolsChanging;
    public boolean toolsWereVisible;
    public boolean panelShown;
    public boolean panelWasShown;
    /** -1/1 while the toolbar drag points at the previous/next tab, 0 otherwise. */
    public int swipeDirection;
    public final TabNavigator tabNavigator = new TabNavigator();
    public JsInterface jsInterface;
    public GestureDetector gestureDetector;
    public SwipeGestureHelper swipeHelper;
    public boolean swipeTracking;
    public boolean swipeGestureEnabled = true;
    public boolean blockLongClick;
    /** The page asked for resources worth listing (media) since it started. */
    public boolean resourcesFound;
    public ValueCallback<Uri[]> filePathCallback;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public int originalOrientation;
    /** The system's "download complete" broadcast, for the message that leads to its downloads. */
    public final app.receiver.ActionReceiver downloadReceiver = new app.receiver.ActionReceiver(new EventBridge(this));
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onBackPressed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = requireActivity();
        context = requireContext();
        hostContext = activity;
        AppComponent component = (AppComponent) BrowserApplication.component;
        settings = component.settingsProvider.get();
        settingsStore = settings;
        tabManager = new TabManager(activity);
        tabManager.listeners.add(this);
        controller = new BrowserController(this, tabManager);
        tabPanel = controller;
        // One chain for every web view of every tab. Events with a result stop at the first
        // client that handles them, so the order is their priority.
        tabManager.addHistoryEntry(new BrowserWebClient(settings, this));
        tabManager.addHistoryEntry(new PageLoadClient(settings, this));
        tabManager.addHistoryEntry(new ResourceBlockingClient(LoadStateRegistry.getInstance(), this));
        tabManager.addHistoryEntry(new FaviconColorClient(new UrlDecisionStore(), settings, this));
        tabManager.addHistoryEntry(new UserScriptClient(this));
        // Scripts of the legacy addons table move into the script store (once: the rows go).
        BrowserUtils.runInBackground(new SaveTabsRunnable(this));
        tabManager.addHistoryEntry(new WindowChromeClient(this));
        tabManager.addHistoryEntry(new CustomViewClient(activity, this));
        tabManager.addHistoryEntry(new FileChooserClient(this));
        tabManager.addHistoryEntry(new SslErrorClient(settings));
        tabManager.addHistoryEntry(new JsDialogChromeClient());
        tabManager.addHistoryEntry(new PermissionChromeClient(activity));
        blockerSession = (BlockerSession) new TabFactory(() -> this, () -> settings,
                component.repositoryProvider, component.tabStoreProvider, component.filterControllerProvider).get();
        presenter = new BrowserPresenter(this, settings, component.tabStoreProvider.get());
        downloadStore = app.download.DownloadManager2.getInstance(activity);
        downloadDb = downloadStore.scheduler;
        messageAnchor = activity;
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(android.view.MotionEvent event) {
                onPageLongPress(event);
            }
        });
        activity.getOnBackPressedDispatcher().addCallback(this, backCallback);
        // The address bar's editor (the search screen) answers with the typed text.
        getParentFragmentManager().setFragmentResultListener("input", this, new OnBundleCallback(this, "input"));
        // The answers of the library, the bookmark dialog and the favourites editor.
        getParentFragmentManager().setFragmentResultListener("result", this, new OnBundleResultCallback(this));
        getParentFragmentManager().setFragmentResultListener("bookmarkDialogResult", this, new ResultBundleListener(this));
        getParentFragmentManager().setFragmentResultListener("fav_result", this, new OnResultPresenterCallback(this));
        androidx.core.content.ContextCompat.registerReceiver(activity, downloadReceiver,
                new android.content.IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                androidx.core.content.ContextCompat.RECEIVER_EXPORTED);
        // A screen built again (after the activity was recreated) takes back the tabs it saved.
        presenter.loadTabs(savedInstanceState != null);
        if (savedInstanceState == null) {
            Intent intent = activity.getIntent();
            presenter.intent = intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null;
            if (presenter.intent) {
                handleIntent(intent);
            }
            if (intent != null && ShowDownloadTasksAction.ACTION.equals(intent.getAction())) {
                handleIntent(intent);
            }
        }
        // With nothing restored and nothing asked for, the screen starts on the home page.
        presenter.runWhenRestored(() -> {
            if (getTabCount() == 0) {
                addTab(new UrlSource(getHomeUrl()), 0, true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = requireContext();
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView = new RelativeLayout(ctx);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(match, match));
        rootView.setBackgroundColor(AppUtils.resolveThemeAttr(ctx, R.attr.z));

        // Top: the address (a tap opens the address editor) and the loading progress.
        toolBarView = new LinearLayout(ctx);
        toolBarView.setId(R.id.toolbar_address_container);
        toolBarView.setOrientation(LinearLayout.VERTICAL);
        toolBarView.setBackgroundColor(AppUtils.resolveThemeAttr(ctx, R.attr.a0));
        addressView = new TextView(ctx);
        addressView.setSingleLine(true);
        addressView.setEllipsize(TextUtils.TruncateAt.END);
        addressView.setGravity(Gravity.CENTER_VERTICAL);
        addressView.setTextColor(AppUtils.resolveThemeAttr(ctx, R.attr.a4));
        int padding = UiUtils.dpToPx(ctx, 12);
        addressView.setPadding(padding, 0, padding, 0);
        addressView.setOnClickListener(v -> runCommand(4));
        addressView.setOnLongClickListener(v -> { showPageInfo(); return true; });
        toolBarView.addView(addressView, new LinearLayout.LayoutParams(match, getResources().getDimensionPixelSize(R.dimen.b0)));
        progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.INVISIBLE);
        toolBarView.addView(progressBar, new LinearLayout.LayoutParams(match, UiUtils.dpToPx(ctx, 2)));
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(match, wrap);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootView.addView(toolBarView, topParams);

        // Bottom: back, forward, home, tabs and menu; dragged sideways it switches tabs.
        toolsView = new FrameLayout(ctx);
        toolsView.setId(R.id.toolbar_shortcut_button_container);
        draggableLayout = (ViewDraggableLayout) inflater.inflate(R.layout.toolbar_shortcut_button_layout, toolsView, false);
        draggableLayout.setInterceptTouchEvent(true);
        draggableLayout.listeners = new ArrayList<>();
        draggableLayout.listeners.add(new DraggableLayoutListener(this));
        draggableLayout.findViewById(R.id.toolbar_back_button).setOnClickListener(v -> runButtonAction(settings.getBackButtonAction(), () -> runCommand(12)));
        draggableLayout.findViewById(R.id.toolbar_forward_button).setOnClickListener(v -> runButtonAction(settings.getForwardButtonAction(), () -> runCommand(13)));
        draggableLayout.findViewById(R.id.toolbar_home_button).setOnClickListener(v -> runButtonAction(settings.getHomeButtonAction(), () -> controller.openHome()));
        tabButton = draggableLayout.findViewById(R.id.toolbar_tab_manager_image);
        tabButton.setOnClickListener(v -> runButtonAction(settings.getTabButtonAction(), () -> new ButtonClickListener(this).onClick(v)));
        draggableLayout.findViewById(R.id.toolbar_menu_button).setOnClickListener(v -> runButtonAction(settings.getMenuButtonAction(), this::toggleMenu));
        draggableLayout.findViewById(R.id.toolbar_menu_button).setOnLongClickListener(v -> { showPageMenu(); return true; });
        toolsView.addView(draggableLayout);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(match, wrap);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.addView(toolsView, bottomParams);

        // The player's place, under the toolbar.
        playerContainer = new FrameLayout(ctx);
        playerContainer.setId(R.id.bf);
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(match, wrap);
        playerParams.addRule(RelativeLayout.BELOW, R.id.toolbar_address_container);
        // Between the bars, over the page (added after it); full screen drops both rules.
        playerParams.addRule(RelativeLayout.ABOVE, R.id.toolbar_shortcut_button_container);

        // The page: the current web view under the pager that draws the tab's pages.
        contentView = new FrameLayout(ctx);
        contentView.setId(R.id.browser_content);
        dimView = contentView;
        pager = new EdgeGesturePager(ctx);
        pager.setViewPagerListener(new BrowserCallbackHolder(this));
        contentView.addView(pager, new FrameLayout.LayoutParams(match, match));
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(match, match);
        contentParams.addRule(RelativeLayout.BELOW, R.id.toolbar_address_container);
        contentParams.addRule(RelativeLayout.ABOVE, R.id.toolbar_shortcut_button_container);
        rootView.addView(contentView, contentParams);
        rootView.addView(playerContainer, playerParams);

        // The back/forward arrow that follows a sideways swipe on the page.
        swipeIndicator = new ImageView(ctx);
        swipeIndicator.setVisibility(View.INVISIBLE);
        int arrow = UiUtils.dpToPx(ctx, 48);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(arrow, arrow);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootView.addView(swipeIndicator, arrowParams);

        counterView = new TextView(ctx);
        counterView.setVisibility(View.GONE);
        counterView.setTextSize(32);
        counterView.setTextColor(AppUtils.resolveThemeAttr(ctx, R.attr.a4));
        RelativeLayout.LayoutParams counterParams = new RelativeLayout.LayoutParams(wrap, wrap);
        counterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(counterView, counterParams);

        floatButton = new TextView(ctx);
        floatButton.setText(R.string.menu);
        floatButton.setPadding(padding, padding, padding, padding);
        floatButton.setTextColor(AppUtils.resolveThemeAttr(ctx, R.attr.a4));
        floatButton.setBackgroundColor(AppUtils.resolveThemeAttr(ctx, R.attr.a0));
        floatButton.setVisibility(toolsHidden ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams floatParams = new RelativeLayout.LayoutParams(wrap, wrap);
        floatParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        floatParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        floatParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.m), getResources().getDimensionPixelSize(R.dimen.m));
        rootView.addView(floatButton, floatParams);
        new DragTouchListener(floatButton).listener = new DragCallback(this);

        // Overlays (child fragments) go over everything.
        overlayContainer = new FrameLayout(ctx);
        overlayContainer.setId(R.id.browser_overlays);
        rootView.addView(overlayContainer, new RelativeLayout.LayoutParams(match, match));

        // A view rebuilt after detach/attach takes the page back.
        if (getCurrentTab() != null) {
            pager.setHostAndMode(0, (WebTab) getCurrentTab(), false);
        }
        if (activeWebView != null) {
            BrowserWebView view = activeWebView;
            activeWebView = null;
            setActiveWebView(view);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ready = true;
        refresh();
        applyDisplaySettings();
    }

    @Override
    public void onDestroyView() {
        ready = false;
        if (activeWebView != null && activeWebView.getParent() != null) {
            ((ViewGroup) activeWebView.getParent()).removeView(activeWebView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Menu 16's full screen lasts from one start to the next.
        if (settings.isFullscreen()) {
            UiUtils.setFullscreen(activity.getWindow(), true, true);
        }
        Tab tab = getCurrentTab();
        if (tab != null) {
            tab.resume();
            tab.resumeTimers();
        }
    }

    /** Back from the screens opened over the browser (AppUtils.replaceFragment hides it). */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && contentView != null) {
            applyDisplaySettings();
            refresh();
        }
    }

    /**
     * The theme changed (MainFrameActivity): the screen is built again, and an app page showing
     * takes the new theme too, as PageLoadClient tells it when it loads.
     */
    @Override
    public void detach(boolean night) {
        super.detach(night);
        Tab tab = getCurrentTab();
        if (tab != null && tab.getCurrentPage() != null && PageHtml.isKnownPage(context, tab.getUrl())) {
            postTask(new ThemeChangeTask(blockerSession, tab));
        }
    }

    /** At start, and back from the settings screens: what they may have changed. */
    public void applyDisplaySettings() {
        applyNightShade();
        applyBarMode();
        // Buttons and gestures row 1: swiping on pages goes back and forward (BrowserWebClient).
        swipeGestureEnabled = settings.isGestureEnabled();
        // Settings item 13 (R.array.k, stored 1..3): the system's, portrait or landscape.
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
        int orientation = settings.getOrientation() - 1;
        if (customView == null && orientation >= 0 && orientation < orientations.length) {
            activity.setRequestedOrientation(orientations[orientation]);
        }
    }

    /** Settings item 7 (R.array.e): 0 shows the bars, 2 keeps them hidden behind the floating button. */
    public void applyBarMode() {
        int mode = settings.getBarMode();
        if (customView == null && mode != 1) {
            setToolbarVisible(mode == 0);
        }
    }

    /**
     * Night brightness (AppearanceSettingsFragment row 1): in night mode a black shade of that
     * alpha lies over the pages, as the screen's preview shows it.
     */
    public void applyNightShade() {
        int shade = settings.isNightModeOn() ? settings.getThemeProgress() : 0;
        contentView.setForeground(shade > 0 ? new android.graphics.drawable.ColorDrawable(android.graphics.Color.argb(shade, 0, 0, 0)) : null);
    }

    @Override
    public void onPause() {
        enterBackground();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        activity.unregisterReceiver(downloadReceiver);
        tabManager.listeners.remove(this);
        for (int i = tabManager.getTabCount() - 1; i >= 0; i--) {
            tabManager.tabAt(i).clear();
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------------------------------
    // MainFrameActivity's keys

    public boolean isReady() {
        return ready && getView() != null;
    }

    /** No overlay is open over the page, so the page's keys apply. */
    public boolean isLocked() {
        return navigation.isEmpty();
    }

    /** Keys whose down event runCommand or the activity consumes, so their up event is too. */
    public boolean isShortcut(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return pendingDialog == null && pendingPopup == null && scroller.canScroll();
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_F3:
            case KeyEvent.KEYCODE_F5:
                return true;
            default:
                return false;
        }
    }

    /** The commands of the keyboard, the toolbar and the gestures (ids in MainFrameActivity). */
    public void runCommand(int id) {
        Tab tab = getCurrentTab();
        BrowserWebView page = getWebView();
        switch (id) {
            case 1:
                reload();
                break;
            case 4:
                openAddressEditor();
                break;
            case 5:
                controller.addTab(null, true);
                break;
            case 6:
                onMenuItemSelected(7);
                break;
            case 7:
                onMenuItemSelected(2);
                break;
            case 8:
                onMenuItemSelected(3);
                break;
            case 24:
                // The page's source, in a new tab (PageLoadClient keeps such pages out of history).
                if (tab != null && UrlUtils.hasHttpScheme(tab.getUrl())) {
                    addTab(new UrlSource("view-source:" + tab.getUrl()), getCurrentIndex() + 1, true);
                }
                break;
            case 9:
                if (tab != null) {
                    controller.onTabClicked(getCurrentIndex());
                }
                break;
            case 10:
            case 11:
                int count = getTabCount();
                if (count > 1) {
                    // Wraps around: next from the last tab is the first.
                    selectTab((getCurrentIndex() + (id == 11 ? 1 : count - 1)) % count);
                }
                break;
            case 12:
                if (tab != null && tab.canGoBack()) {
                    tab.goBack();
                }
                break;
            case 13:
                if (tab != null && tab.canGoForward()) {
                    tab.goForward();
                }
                break;
            case 14:
                showFindBar();
                break;
            case 20:
                setToolbarVisible(true);
                break;
            case 21:
            case 22:
                if (page != null) {
                    page.findNext(id == 22);
                }
                break;
            case 25:
            case 26:
                AppUtils.scrollPage(page, id == 25 ? 0 : 1);
                break;
            default:
                break;
        }
    }

    /** Edge gestures of the floating button run the same commands. */
    public void performGestureAction(int id) {
        runCommand(id);
    }

    /** The main menu (a bottom sheet); its choice comes back as fragment result "menu_result". */
    public void toggleMenu() {
        Fragment menu = getChildFragmentManager().findFragmentByTag("menu");
        if (menu != null) {
            ((DialogFragment) menu).dismissAllowingStateLoss();
            return;
        }
        Tab tab = getCurrentTab();
        Bundle args = new Bundle();
        args.putInt("gravity", Gravity.BOTTOM | Gravity.END);
        args.putString("url", tab == null ? null : tab.getUrl());
        args.putString("title", tab == null ? null : tab.getTitle());
        args.putBoolean("canGoBack", canGoBack());
        args.putBoolean("canGoForward", canGoForward());
        getChildFragmentManager().setFragmentResultListener("menu_result", this, (key, result) -> {
            if (result.getBoolean("shortcut")) {
                onShortcutSelected(result.getInt("id"));
            } else if (result.getBoolean("long_pressed") || result.getInt("id") == 0) {
                // As in the page menu, a long press (or no choice) only closes the menu.
                onMenuDismissed();
            } else {
                onMenuItemSelected(result.getInt("id"));
            }
        });
        BottomMenuFragment sheet = new BottomMenuFragment();
        sheet.setArguments(args);
        sheet.show(getChildFragmentManager(), "menu");
    }

    /** The menu's shortcut buttons, reported by their view id. */
    public void onShortcutSelected(int viewId) {
        if (viewId == R.id.go_back) {
            runCommand(12);
        } else if (viewId == R.id.go_forward) {
            runCommand(13);
        } else if (viewId == R.id.go_home) {
            controller.openHome();
        } else if (viewId == R.id.menu_shortcut_add_tab) {
            runCommand(5);
        }
    }

    /**
     * The menu's items (ids in BottomMenuFragment and PageMenuFragment), for the current tab's
     * page; 21 (the close button) closes the app.
     */
    public void onMenuItemSelected(int id) {
        if (openTool(id)) {
            return;
        }
        Tab tab = getCurrentTab();
        String url = tab == null ? null : tab.getUrl();
        String title = tab == null ? null : tab.getTitle();
        switch (id) {
            case 1:
                app.tasks.ActivityHelper.switchNightMode(activity);
                break;
            case 2:
            case 3:
            case 13:
                // The library: bookmarks, history or offline pages; picked URLs come back as "result".
                app.bookmarks.ui.DownloadTabsFragment.show(this, id == 2 ? 1 : id == 3 ? 2 : 3);
                break;
            case 4:
                showDownloadList();
                break;
            case 5:
                // Incognito: no history is written while the bit is set (PageLoadClient).
                settings.setModeFlags(false, !settings.getTabSettings().isIncognito());
                break;
            case 6:
                share(url, title);
                break;
            case 7:
                editBookmark(url, title);
                break;
            case 8:
                setDesktopMode(!settings.getTabSettings().isDesktopMode());
                break;
            case 10:
                openSettings();
                break;
            case 11:
                showFindBar();
                break;
            case 12:
                askSaveFormat();
                break;
            case 16:
                settings.setFullscreen(!settings.isFullscreen());
                UiUtils.setFullscreen(activity.getWindow(), settings.isFullscreen(), true);
                break;
            case 18:
                showMediaList();
                break;
            case 19:
                AppUtils.replaceFragment(this, R.id.fragment_container, app.settings.UserAgentListFragment.class, null,
                        app.settings.UserAgentListFragment.class.getSimpleName());
                break;
            case 21:
                app.settings.ClearDataListener.clearOnExit(context, settings.getClearDataExitFlags());
                activity.finish();
                break;
            case 22:
                showUserScripts();
                break;
            case 23:
                // The ad blocker's menu, over this screen.
                AppUtils.replaceFragment(this, R.id.fragment_container, app.download.ui.MenuFragment.class, null,
                        app.download.ui.MenuFragment.class.getSimpleName());
                break;
            case 24:
                // The launcher's shortcut permission is probed off the main thread first.
                runInBackground(new ShortcutPermissionChecker(this), new ShortcutResultConsumer(this, url, title));
                break;
            default:
                break;
        }
    }

    public void closeOverlay() {
        navigation.back();
    }

    public void closeFindBar() {
        dismissFindBar();
    }

    public void showFindBar() {
        if (getChildFragmentManager().findFragmentByTag("find") != null || getWebView() == null) {
            return;
        }
        FindFragment find = new FindFragment();
        Bundle args = new Bundle();
        args.putInt("gravity", Gravity.TOP);
        args.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        find.setArguments(args);
        find.listener = new FindCallback(this);
        getChildFragmentManager().beginTransaction().add(overlayContainer.getId(), find, "find").commitAllowingStateLoss();
    }

    public void findInPage(String query) {
        WebView page = getWebView();
        if (page != null) {
            // The find bar counts the matches: the one shown and how many there are.
            page.setFindListener((active, count, done) -> {
                FindFragment find = (FindFragment) getChildFragmentManager().findFragmentByTag("find");
                if (find != null && find.binding != null) {
                    find.binding.resultText.setText(TextUtils.isEmpty(query) ? "" : Math.min(active + 1, count) + "/" + count);
                }
            });
            page.findAllAsync(query == null ? "" : query);
        }
    }

    /** Closes the find bar (its clear button, Esc) and takes the highlights off the page. */
    public void dismissFindBar() {
        Fragment find = getChildFragmentManager().findFragmentByTag("find");
        if (find != null) {
            getChildFragmentManager().beginTransaction().remove(find).commitAllowingStateLoss();
        }
        WebView page = getWebView();
        if (page != null) {
            page.clearMatches();
        }
    }

    public View getPageView() {
        return getWebView();
    }

    public NavigationController getNavigationController() {
        return navigation;
    }

    /** Leaving the screen: the page stops its timers and the open tabs are saved. */
    public void enterBackground() {
        Tab tab = getCurrentTab();
        if (tab != null) {
            tab.pauseTimers();
            tab.pauseCurrentPage();
        }
        if (presenter.restored) {
            presenter.saveTabs();
        }
    }

    public PlayerFragment getPlayerFragment() {
        Fragment fragment = getParentFragmentManager().findFragmentByTag(PlayerFragment.TAG);
        return fragment instanceof PlayerFragment ? (PlayerFragment) fragment : null;
    }

    /** The window has the focus again: the page takes the keys unless an overlay is open. */
    public void onWindowFocused() {
        BrowserWebView page = getWebView();
        if (page != null && isLocked()) {
            page.requestFocus();
        }
    }

    public void onBackPressed() {
        PlayerFragment player = getPlayerFragment();
        // A screen on top of the browser (the activity's back stack) takes the press itself.
        boolean seen = getParentFragmentManager().getBackStackEntryCount() == 0;
        if (seen && player != null && player.controller.shrinkIfExpanded()) {
            return;
        } else if (seen && customView != null) {
            exitCustomView();
        } else if (seen && !isLocked()) {
            navigation.back();
        } else if (seen && canGoBack()) {
            getCurrentTab().goBack();
        } else {
            backCallback.setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();
            backCallback.setEnabled(true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Opening URLs

    public String getHomeUrl() {
        String home = settings.getHomePage();
        return TextUtils.isEmpty(home) ? "about:blank" : app.tasks.ActivityHelper.resolveHomeUrl(activity, home);
    }

    /** The search screen edits the address; it answers with fragment result "input". */
    public void openAddressEditor() {
        Tab tab = getCurrentTab();
        // The open tabs go along, each with its index as id, so that the overlay can offer them.
        List<app.config.HistoryItem> tabs = new ArrayList<>();
        for (int i = 0; i < getTabCount(); i++) {
            Tab open = tabManager.tabAt(i);
            app.config.HistoryItem item = new app.config.HistoryItem(open.getUrl(), open.getTitle() == null ? "" : open.getTitle());
            item.id = i;
            tabs.add(item);
        }
        getParentFragmentManager().beginTransaction()
                .add(R.id.fragment_container, SearchFragment.newInstance(tab == null ? "" : tab.getUrl(), null, true, 0, tabs), "search")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /** Fragment results of child screens, by key. */
    public void saveBundle(String key, Bundle result) {
        if ("input".equals(key) && result != null) {
            onAddressInput(result.getString("input"));
        }
    }

    /** Typed text: a URL opens as it is, anything else is searched for. */
    public void onAddressInput(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        // A tab hit of the overlay: the tab's index, as openAddressEditor gave it.
        if (text.startsWith("BLINK-SWITCH-TAB:")) {
            try {
                setCurrentTab(Integer.parseInt(text.substring("BLINK-SWITCH-TAB:".length())));
            } catch (NumberFormatException e) {
                // Not a tab index: there is no tab to switch to.
            }
            return;
        }
        openUrlWithTitle(UrlUtils.normalizeUrl(text, settings.getSearchUrl()), null, null);
    }

    /** Opens url in the current tab (a new one when there is none). */
    public void openUrlWithTitle(String url, String title, String referer) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A page's video (it comes with its title) or a video file plays in the player.
        if (title != null || isVideoUrl(url)) {
            showPlayer(url, title, referer);
            return;
        }
        presenter.runWhenRestored(() -> {
            BrowserWebView page = getWebView();
            if (page != null && referer != null) {
                page.setReferer(referer);
            }
            blockerSession.loadUrl(url, true, getCurrentIndex());
        });
    }

    /** A link from another app opens in a new tab, once the saved tabs are back. */
    @Override
    public boolean handleIntent(Intent intent) {
        // A tap on a download notification (through GardenFrame) opens the download list.
        if (intent != null && ShowDownloadTasksAction.ACTION.equals(intent.getAction())) {
            new ShowDownloadTasksAction(this).onAction();
            return true;
        }
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return false;
        }
        String url = intent.getDataString();
        presenter.runWhenRestored(() -> blockerSession.loadUrl(url, true, -1));
        return true;
    }

    /**
     * URLs the page must not load itself: the block page's "open anyway" link and schemes of
     * other apps. True when handled here.
     */
    public boolean handleUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("blink://blocker?jump=")) {
            String target = Uri.decode(url.substring("blink://blocker?jump=".length()));
            blockerSession.exemptHosts.add(UrlUtils.getHost(target));
            BrowserWebView page = getWebView();
            if (page != null) {
                page.loadUrl(target);
            }
            return true;
        }
        if (BrowserUtils.isBrowserUrl(url)) {
            // A link of the app's pages to another of them (the catalog's).
            blockerSession.loadUrl(url, true, getCurrentIndex());
            return true;
        }
        if (url.startsWith("folder://")) {
            // A bookmark folder added to the favorites (a home page link): its bookmarks are shown
            // in a dialog, and the one picked comes back as "result" (restoreBundle).
            Bundle args = new Bundle();
            args.putString("folder", BrowserUtils.urlDecode(url.substring(9)));
            app.folder.FolderPickerDialogFragment folder = new app.folder.FolderPickerDialogFragment();
            folder.setArguments(args);
            folder.show(getChildFragmentManager(), "folder");
            return true;
        }
        if (URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url) || URLUtil.isJavaScriptUrl(url)
                || URLUtil.isAboutUrl(url) || URLUtil.isDataUrl(url) || url.startsWith("blob:")
                || URLUtil.isContentUrl(url) || url.startsWith("view-source:")) {
            return false;
        }
        try {
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
            // No app takes it; the page stays as it is.
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Tabs (BrowserView2)

    @Override
    public void showUrl(String url) {
        updateUrl(url);
    }

    /** The toolbar shows the current tab's address, progress, back/forward and tab count. */
    @Override
    public void refresh() {
        if (!isReady()) {
            return;
        }
        Tab tab = getCurrentTab();
        String title = tab == null ? null : tab.getTitle();
        String url = tab == null ? null : tab.getUrl();
        addressView.setText(addressText(title, url));
        // A button given an action of its own (buttons and gestures) takes a tap without history.
        draggableLayout.findViewById(R.id.toolbar_back_button).setEnabled(canGoBack() || settings.getBackButtonAction() != 0);
        draggableLayout.findViewById(R.id.toolbar_forward_button).setEnabled(canGoForward() || settings.getForwardButtonAction() != 0);
        Bitmap badge = AppUtils.createBadgeBitmap(context, getTabCount(), R.dimen.tab_manager_number_size,
                R.dimen.a, R.dimen.a, AppUtils.resolveThemeAttr(context, R.attr.a2),
                R.dimen.tab_button_border, R.dimen.tab_manager_button_radius_size);
        tabButton.setImageBitmap(badge);
    }

    public void refreshBrowser() {
        refresh();
    }

    @Override
    public int getTabCount() {
        return tabManager.getTabCount();
    }

    public int tabCount() {
        return tabManager.getTabCount();
    }

    @Override
    public void closeMenu() {
        Fragment menu = getChildFragmentManager().findFragmentByTag("menu");
        if (menu != null) {
            ((DialogFragment) menu).dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean hasUrl(String url) {
        for (Tab tab : tabManager.tabs) {
            if (url != null && url.equals(tab.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /** Safe from any thread: the snackbar is shown on the UI thread. */
    @Override
    public void showSnackbar(int messageId, int actionId, Snackbar.ActionCallback callback) {
        postTask(() -> {
            if (isAdded()) {
                new Snackbar(activity, messageId, actionId, callback).show();
            }
        });
    }

    @Override
    public void reload() {
        Tab tab = getCurrentTab();
        if (tab != null) {
            tab.reload();
        }
    }

    @Override
    public List<Tab> getTabs() {
        return tabManager.tabs;
    }

    @Override
    public void setTitle(String title) {
        if (isReady() && settings.getUrlBarContent() == 0) {
            addressView.setText(title);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, String tag) {
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void selectTab(int index) {
        tabManager.selectTab(index);
    }

    @Override
    public void postTask(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public int getTabAt(int index) {
        Tab tab = tabManager.tabAt(index);
        return tab == null ? -1 : tab.getTabId();
    }

    @Override
    public Tab getCurrentTab() {
        return tabManager.currentTab();
    }

    /** A new tab for provider's URL (a parked tab for a saved one) at index. */
    @Override
    public void addTab(UrlProvider provider, int index, boolean activate) {
        WebTab tab = new WebTab(tabManager.nextId++, activity, tabManager.history, provider);
        int position = tabManager.addTab(tab, index);
        if (activate || tabManager.currentIndex < 0) {
            tabManager.selectTab(position);
        }
        refresh();
    }

    @Override
    public void setCurrentTab(int index) {
        if (index >= 0 && index < getTabCount()) {
            tabManager.selectTab(index);
        }
    }

    @Override
    public void setNavigationEnabled(boolean enabled) {
        if (isReady()) {
            toolsView.setEnabled(enabled);
            draggableLayout.setInterceptTouchEvent(enabled);
        }
    }

    @Override
    public void removeTab(int index) {
        tabManager.removeTab(index);
        refresh();
    }

    @Override
    public void removeTab(String url) {
        for (int i = getTabCount() - 1; i >= 0; i--) {
            if (url != null && url.equals(tabManager.tabAt(i).getUrl())) {
                removeTab(i);
            }
        }
    }

    @Override
    public void setBookmarkVisible(boolean visible) {
        // The bookmark screen's own page hides the address; the page shows its own search.
        if (isReady()) {
            toolBarView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getCurrentIndex() {
        return tabManager.currentIndex;
    }

    public void showTabPanel() {
        if (getChildFragmentManager().findFragmentByTag("tabs") != null) {
            closeTabs();
            return;
        }
        TabPanelFragment panel = new TabPanelFragment();
        panel.listener = new TabActions(this);
        panel.tabs = tabManager.tabs;
        tabManager.listeners.add(panel);
        panelShown = true;
        getChildFragmentManager().beginTransaction().add(overlayContainer.getId(), panel, "tabs").commitAllowingStateLoss();
    }

    /** Closes the tab panel. */
    public void closeTabs() {
        Fragment panel = getChildFragmentManager().findFragmentByTag("tabs");
        if (panel != null) {
            getChildFragmentManager().beginTransaction().remove(panel).commitAllowingStateLoss();
        }
        panelShown = false;
    }

    public void hideIndicator() {
        counterView.setVisibility(View.GONE);
    }

    /** The toolbar was let go past the drag threshold: mode 10/11 is the previous/next tab. */
    public void performSwipeAction(int mode) {
        swipeDirection = 0;
        dimView.setAlpha(1.0f);
        hideIndicator();
        // Mode 10 comes from a drag to the right (DraggableLayoutListener), 11 from one to the left;
        // the settings preview (DraggableSwipeListener) stores a drag to the right as swipe left.
        runButtonAction(mode == 10 ? settings.getSwipeLeftAction() : settings.getSwipeRightAction(), () -> runCommand(mode));
    }

    /**
     * The action that buttons and gestures (SettingsListFragment) chose for a toolbar button or
     * swipe, an index of R.array.i; 0 runs the button's own action and 9 nothing.
     */
    public void runButtonAction(int action, Runnable own) {
        switch (action) {
            case 1: runCommand(12); break;
            case 2: runCommand(13); break;
            case 3: controller.openHome(); break;
            case 4: handleButtonClick(); break;
            case 5: toggleMenu(); break;
            case 6: runCommand(5); break;
            case 7: runCommand(1); break;
            case 8:
                if (getTabCount() > 0) {
                    removeTab(getCurrentIndex());
                }
                break;
            case 9: break;
            default: own.run(); break;
        }
    }

    // TabObserver: the manager's changes reach the toolbar and the pager.

    @Override
    public void onTabSelected(int oldIndex, int newIndex) {
        Tab tab = tabManager.tabAt(newIndex);
        if (tab == null) {
            setActiveWebView(null);
        } else if (pager != null) {
            pager.setHostAndMode(0, (WebTab) tab, false);
        }
        refresh();
    }

    @Override
    public void onTabRemoved(int index) {
        refresh();
    }

    @Override
    public void onTabUpdated(Tab page, int index) {
        refresh();
    }

    @Override
    public void onTabsMoved(int posFrom, int posTo, int count) {
        refresh();
    }

    @Override
    public void onTabAdded(Tab page, int index) {
        refresh();
    }

    // ---------------------------------------------------------------------------------------
    // What the web clients call

    public boolean isAttached() {
        return isAdded();
    }

    public boolean isClosing() {
        return isRemoving() || activity == null || activity.isFinishing();
    }

    public BrowserWebView getWebView() {
        Tab tab = getCurrentTab();
        return tab == null ? null : tab.getCurrentPage();
    }

    public BrowserWebView currentWebView() {
        return getWebView();
    }

    public String getCurrentUrl() {
        Tab tab = getCurrentTab();
        return tab == null ? null : tab.getUrl();
    }

    public boolean canGoBack() {
        Tab tab = getCurrentTab();
        return tab != null && tab.canGoBack();
    }

    public boolean canGoForward() {
        Tab tab = getCurrentTab();
        return tab != null && tab.canGoForward();
    }

    public Context getHostContext() {
        return hostContext;
    }

    /** The lifecycle the Rx work of this screen is bound to. */
    public LifecycleOwner getScheduler() {
        return this;
    }

    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    /** The page being shown: it is placed in the page area, under the pager. */
    public void setActiveWebView(BrowserWebView view) {
        if (contentView == null) {
            activeWebView = view;
            return;
        }
        if (activeWebView == view && (view == null || view.getParent() == contentView)) {
            return;
        }
        if (activeWebView != null && activeWebView.getParent() == contentView) {
            contentView.removeView(activeWebView);
        }
        activeWebView = view;
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            contentView.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        refresh();
    }

    public void updateProgress(int progress) {
        if (!isReady()) {
            return;
        }
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress >= 100 ? View.INVISIBLE : View.VISIBLE);
    }

    /** The page's address; it is also the last URL, so the next start opens the browser. */
    public void updateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        settings.setRecentUrl(url);
        if (isReady() && !PageHtml.isKnownPage(context, url)) {
            addressView.setText(addressText(null, url));
        }
    }

    /**
     * What the address bar shows, settings item 16 (R.array.n): 0 the page's title (the address
     * while there is none, and for the app's own pages), 1 the address, 2 its host.
     */
    public String addressText(String title, String url) {
        int mode = settings.getUrlBarContent();
        if (mode == 0 && !TextUtils.isEmpty(title) && !PageHtml.isKnownPage(context, url)) {
            return title;
        }
        String host = mode == 2 ? UrlUtils.getHost(url) : null;
        return !TextUtils.isEmpty(host) ? host : url == null ? "" : url;
    }

    public FragmentManager getSupportFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public void updateTitle(String title, String url, SslCertificate certificate) {
        if (isReady() && !TextUtils.isEmpty(title)) {
            addressView.setText(title);
        }
    }

    /** A tab's page changed (title, icon, history): the toolbar shows it if it is the current one. */
    public void refreshTab(int tabId) {
        Tab tab = getCurrentTab();
        if (tab != null && tab.getTabId() == tabId) {
            refresh();
        }
    }

    /** Called from the request threads: the page has collected resources (or not yet). */
    public void updateBlockerUi(boolean found) {
        resourcesFound = found;
    }

    /** The page's colour, for the toolbar; the address takes the colours SearchFragment gives its text on it. */
    public void applyThemeColor(int color, boolean animate) {
        if (isReady()) {
            toolBarView.setBackgroundColor(color == 0 ? AppUtils.resolveThemeAttr(context, R.attr.a0) : color);
            addressView.setTextColor(color == 0 ? AppUtils.resolveThemeAttr(context, R.attr.a4)
                    : ContextCompat.getColor(context, UiUtils.isLightColor(color) ? R.color.a3 : R.color.c17170443));
        }
    }

    /**
     * The user scripts of the page at state 1 (while loading) and 2 (at the end); true when this
     * state's scripts are in. At state 1 a page that ads are blocked on also gets the element
     * hiding CSS of its host, which ResourceBlockingClient answers.
     */
    public boolean updateLoadState(BrowserWebView view, int state) {
        String url = view == null ? null : view.getUrl();
        String host = state == 1 && URLUtil.isNetworkUrl(url) ? UrlUtils.getHost(url) : null;
        if (host != null && blockerSession.isSiteBlocked(host)) {
            view.evaluateJavascript("(function(){var l=document.createElement('link');l.rel='stylesheet';l.href='//"
                    + host + "/blink_inject_blocker.css';document.documentElement.appendChild(l)})()", null);
        }
        return view == null || SessionHolder.getSession().injectScripts(view, state);
    }

    /** A page opens a window (window.open / target=_blank): a new tab takes it. */
    public void openNewWindow(Message message) {
        WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
        // The tab gets its blank page before the pager shows it.
        int index = getCurrentIndex() + 1;
        addTab(null, index, false);
        Tab tab = tabManager.tabAt(index);
        ((WebTab) tab).openNewTab(null);
        selectTab(index);
        transport.setWebView(tab.getCurrentPage());
        message.sendToTarget();
    }

    /** The "open pop-up" snackbar's action. */
    public void dispatchMessage(Message message) {
        openNewWindow(message);
    }

    public void startDownload(DownloadInfo info) {
        DownloadDialog dialog = new DownloadDialog();
        Bundle args = new Bundle();
        args.putString("url", info.url);
        args.putString("fileName", info.fileName);
        args.putString("userAgent", info.userAgent);
        args.putString("contentDisposition", info.contentDisposition);
        args.putString("mimeType", info.mimeType);
        args.putLong("contentLength", info.contentLength);
        dialog.setArguments(args);
        dialog.listener = new PresenterHolder(this);
        dialog.show(getChildFragmentManager(), "download");
    }

    /**
     * A .user.js page was fetched and read: the install dialog, worded as the manager's update
     * dialog (new, update vA to vB, reinstall). OK fetches its @require/@resource files and stores
     * it, or replaces the stored one of the same name (meta): DownloadDependenciesTask.
     */
    public void restoreScript(ScriptEntry entry, ScriptMeta meta) {
        if (entry == null) {
            return;
        }
        String name = entry.meta.name;
        String old = meta == null || meta.version == null ? "0.1" : meta.version;
        String version = entry.meta.version != null ? entry.meta.version : old;
        app.dialog.DialogBuilder builder = app.dialog.DialogBuilder.create(activity);
        builder.params.title = getString(meta == null ? R.string.pb : version.equals(old) ? R.string.pe : R.string.pl);
        builder.params.message = meta == null ? getString(R.string.ir, name, version)
                : version.equals(old) ? getString(R.string.ix, name, version) : getString(R.string.j3, name, old, version);
        String url = entry.meta.downloadUrl;
        builder.setPositiveButton(android.R.string.ok, (view, result) -> runInBackground(
                new DownloadDependenciesTask(this, entry, meta == null ? 0 : meta.id),
                code -> AppUtils.showDialogOnUiThread(activity, getString((Integer) code == 0 ? R.string.pu : R.string.pt, url), null, null)));
        builder.setNegativeButtonListener(android.R.string.cancel, null);
        builder.show();
    }

    public void setFullscreen(boolean fullscreen) {
        View decor = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(fullscreen ? decor.getSystemUiVisibility() | flags : decor.getSystemUiVisibility() & ~flags);
    }

    public void setToolbarVisible(boolean visible) {
        if (!isReady()) {
            return;
        }
        toolsHidden = !visible;
        toolBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        toolsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        floatButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /** The floating button stays where its snap animation left it. */
    public void onDragFinished() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = floatButton.getLeft();
        params.topMargin = floatButton.getTop();
        floatButton.setLayoutParams(params);
    }

    public void onFloatButtonClick() {
        toggleMenu();
    }

    /** Leaves HTML5 full-screen video: the overlay goes and the page comes back. */
    public void exitCustomView() {
        if (customView == null) {
            return;
        }
        if (fullscreenContainer != null && fullscreenContainer.getParent() != null) {
            ((ViewGroup) fullscreenContainer.getParent()).removeView(fullscreenContainer);
        }
        fullscreenContainer = null;
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        activity.setRequestedOrientation(originalOrientation);
        contentView.setVisibility(View.VISIBLE);
        setFullscreen(false);
        setToolbarVisible(true);
    }

    /** The file chooser's answer goes back to the page. */
    @Override
    public void onActivityResult(int request, int resultCode, Intent data) {
        if (request == requestCode && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
            return;
        }
        super.onActivityResult(request, resultCode, data);
    }

    // ---------------------------------------------------------------------------------------

    /** A sideways swipe on the page goes back (1) or forward (2); up (4) and down (8) hide and show the bars. */
    public class SwipeCallback implements SwipeGestureHelper.SwipeListener {
        @Override
        public void onSwipe(int direction) {
            if (direction == 1) {
                runCommand(12);
            } else if (direction == 2) {
                runCommand(13);
            } else if ((direction == 4 || direction == 8) && settings.getBarMode() == 1) {
                // Only "hide when scrolling" of settings item 7 (R.array.e) moves the bars.
                setToolbarVisible(direction == 8);
            }
        }
    }

    /** The "blink" object of the app's own pages. */
    public class JsInterface {
        public final BrowserFragment browser;
        public final Object data;

        public JsInterface(BrowserFragment browser, Object data) {
            this.browser = browser;
            this.data = data;
        }

        /** Asked by the app's own pages (changeTheme, ActivityHelper.THEME_SCRIPT). */
        @android.webkit.JavascriptInterface
        public boolean isNightMode() {
            return browser.settings.isNightModeOn();
        }
    }

    /** The tab panel's side of the browser. */
    public static class TabActions implements TabPanelFragment.TabActionListener {
        public final BrowserFragment browser;

        public TabActions(BrowserFragment browser) {
            this.browser = browser;
        }
    }

    /** The find bar's side of the browser. */
    public static class FindCallback implements FindFragment.FindListener {
        public final BrowserFragment this$0;

        public FindCallback(BrowserFragment browser) {
            this.this$0 = browser;
        }
    }

    /**
     * The floating button's drag: the edge it is pulled to picks the command run on release
     * (0 back, 1 forward, 2 show the bars, 3 reload), shown meanwhile in the middle of the page.
     */
    public static class DragCallback implements DragTouchListener.DragListener {
        public final BrowserFragment fragment;

        public DragCallback(BrowserFragment fragment) {
            this.fragment = fragment;
        }

        public void onEdgeAction(int edgeAction) {
            String[] hints = {"\u2190", "\u2192", "\u2191", "\u21bb"};
            if (edgeAction < 0 || edgeAction >= hints.length) {
                fragment.hideIndicator();
            } else {
                fragment.counterView.setText(hints[edgeAction]);
                fragment.counterView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Which toolbar drag direction switches to which tab: 10 previous, 11 next. */
    public static class TabNavigator {
        public int getForwardMode() {
            return 10;
        }

        public int getBackwardMode() {
            return 11;
        }
    }

    // ---------------------------------------------------------------------------------------
    // The video player: PlayerFragment in the player's place (R.id.bf), driven by
    // PlayerController and PipController

    /** The player fragment is in the player's place. */
    public boolean playerShown;
    /** The requested orientation from before the player turned the screen for a wide video. */
    public int savedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public final HostActivity hostActivity = new HostActivity(this);

    /** The window as the player sees it: the full-screen setting and the orientation. */
    public static class HostActivity {
        public final BrowserFragment fragment;

        public HostActivity(BrowserFragment fragment) {
            this.fragment = fragment;
        }

        public boolean isFullScreen() {
            return fragment.settings.isFullScreen();
        }

        public int getOrientation() {
            return fragment.activity.getRequestedOrientation();
        }

        public void setOrientation(int orientation) {
            fragment.activity.setRequestedOrientation(orientation);
        }
    }

    /** The screen turned for the player: the bars and the page are laid out again. */
    public void refreshLayout() {
        if (rootView != null) {
            rootView.requestLayout();
        }
    }

    /** The bars as they were before the player went full screen. */
    public void restoreToolbar() {
        setToolbarVisible(!toolsHidden);
    }

    /** A video file, by the extension of its path (HLS playlists included). */
    public static boolean isVideoUrl(String url) {
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(java.util.Locale.ROOT);
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return "m3u8".equals(extension) || "m3u".equals(extension) || (type != null && type.startsWith("video/"));
    }

    /** Plays url (named title, offered by the page pageUrl) in the player, over the page. */
    public void showPlayer(String url, String title, String pageUrl) {
        Bundle args = new Bundle();
        args.putString("name", title);
        args.putString("url", url);
        args.putString("page_url", pageUrl);
        args.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        PlayerFragment player = new PlayerFragment();
        player.setArguments(args);
        player.controller.contextHost = new BrowserRefHolder(this);
        getParentFragmentManager().beginTransaction()
                .replace(R.id.bf, player, PlayerFragment.TAG)
                .commitAllowingStateLoss();
        playerShown = true;
    }

    // ---------------------------------------------------------------------------------------
    // The overlays of app.pageinfo (page info, page menu, translation), the QR scanner and the
    // page info's dialogs

    /** The page info overlay's side of the browser. */
    public static class PageInfoListener implements app.pageinfo.PageInfoFragment.Listener {
        public final BrowserFragment browser;

        public PageInfoListener(BrowserFragment browser) {
            this.browser = browser;
        }
    }

    /** The page menu's side of the browser: the address bar stays hidden while the menu is up. */
    public static class MenuListener implements app.pageinfo.PageMenuFragment.Listener {
        public final BrowserFragment browser;

        public MenuListener(BrowserFragment browser) {
            this.browser = browser;
        }

        public void setTopBars(boolean visible) {
            if (browser.isReady()) {
                browser.toolBarView.setVisibility(visible && !browser.toolsHidden ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** An overlay of app.pageinfo over the page, at the given place (OverlayFragment's arguments). */
    public void showOverlay(app.pageinfo.OverlayFragment overlay, Bundle args, int gravity, String tag) {
        args.putInt("gravity", gravity);
        args.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        overlay.setArguments(args);
        getChildFragmentManager().beginTransaction().add(overlayContainer.getId(), overlay, tag).commitAllowingStateLoss();
    }

    /**
     * Page info of the current page (a long press on the address): flag SECURE with a
     * certificate, PRIVATE when the site has its own settings.
     */
    public void showPageInfo() {
        Tab tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        String url = tab.getUrl();
        int flag = tab.getCertificate() != null ? app.pageinfo.PageInfoFragment.SECURE : app.pageinfo.PageInfoFragment.NONE;
        if (UrlUtils.hasHttpScheme(url) && !((AppComponent) BrowserApplication.component).repositoryProvider.get()
                .getSiteConfig(UrlUtils.getHost(url)).isDefault()) {
            flag |= app.pageinfo.PageInfoFragment.PRIVATE;
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", tab.getTitle());
        args.putInt("flag", flag);
        app.pageinfo.PageInfoFragment info = new app.pageinfo.PageInfoFragment();
        info.listener = new PageInfoListener(this);
        showOverlay(info, args, Gravity.TOP, "page_info");
    }

    /** The page menu, a grid of the menu's items (a long press on the menu button). */
    public void showPageMenu() {
        Tab tab = getCurrentTab();
        Bundle args = new Bundle();
        args.putString("url", tab == null ? null : tab.getUrl());
        args.putString("title", tab == null ? null : tab.getTitle());
        app.pageinfo.PageMenuFragment menu = new app.pageinfo.PageMenuFragment();
        menu.listener = new MenuListener(this);
        showOverlay(menu, args, Gravity.BOTTOM, "page_menu");
    }

    /** The download list (without its top bar) over the lower two thirds of the page. */
    public void showDownloadList() {
        Bundle args = new Bundle();
        args.putInt("height", rootView.getHeight() > 0 ? rootView.getHeight() * 2 / 3 : ViewGroup.LayoutParams.MATCH_PARENT);
        showOverlay(new app.pageinfo.OverlayHostFragment(), args, Gravity.BOTTOM, "downloads");
    }

    /** The menu went without a choice: the page takes the keys again. */
    public void onMenuDismissed() {
        onWindowFocused();
    }

    /** Menu item 14 (translate) and 25 (scan a QR code); true when id is one of them. */
    public boolean openTool(int id) {
        if (id == 14) {
            showOverlay(new app.pageinfo.TranslateFragment(), new Bundle(), Gravity.BOTTOM, app.pageinfo.TranslateFragment.TAG);
        } else if (id == 25) {
            // The scanner's text comes back as result "qrcode": a URL opens, other text is searched for.
            getParentFragmentManager().setFragmentResultListener("qrcode", this,
                    (key, result) -> onAddressInput(result.getString("qrcode")));
            AppUtils.replaceFragment(this, R.id.fragment_container, app.scanner.ScannerFragment.class, null,
                    app.scanner.ScannerFragment.class.getSimpleName());
        } else {
            return false;
        }
        return true;
    }

    /**
     * The cookie dialog's Delete button (CookieClickListener): each cookie of the page is
     * expired, for the page's URL and for its host.
     */
    public void showCookies(String cookies, android.webkit.CookieManager cookieManager, String url, String host) {
        for (String cookie : cookies.split(";")) {
            String name = cookie.split("=", 2)[0].trim();
            if (!name.isEmpty()) {
                String expired = name + "=; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT";
                cookieManager.setCookie(url, expired);
                cookieManager.setCookie(url, expired + "; Domain=" + host);
            }
        }
        cookieManager.flush();
    }

    public void openSettings() {
        app.settings.SettingsCatalogFragment.open(this);
    }

    /** Opens uri in the app that takes info's type (ExternalLinkHandler). */
    public void openExternalLink(DownloadInfo info, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, info == null ? null : info.mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(activity, R.string.jr);
        }
    }

    // ---------------------------------------------------------------------------------------
    // The menu's actions on the page, the long-press menu of links and images, and the answers
    // of the screens they open

    /** Runs task off the main thread and hands its answer to consumer on it, while this screen lives. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void runInBackground(java.util.concurrent.Callable task, Consumer consumer) {
        ((SingleSubscribeProxy) Single.fromCallable(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))))
                .subscribe(consumer, app.log.ErrorLogger.INSTANCE);
    }

    /** Menu 6 (and a link's share action): the system's share sheet with the address. */
    public void share(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, getString(R.string.an)));
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(activity, R.string.jr);
        }
    }

    /**
     * Menu 7: the bookmark dialog for the page, a new bookmark or the stored one (whose form can
     * delete it); its answer comes back as "bookmarkDialogResult".
     */
    public void editBookmark(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        app.config.HistoryItem bookmark = PageHtml.getBookmarkStore().findBookmarkByUrl(url);
        app.bookmarks.dialog.BookmarkDialog.newInstance(bookmark == null ? -1 : bookmark.id, url, title, 0)
                .show(getParentFragmentManager(), null);
    }

    /**
     * Menu 8: the desktop site on or off. The page is loaded again, and on the way BrowserWebClient
     * applies the settings, the desktop user agent with them.
     */
    public void setDesktopMode(boolean desktop) {
        settings.setModeFlags(true, desktop);
        Tab tab = getCurrentTab();
        if (tab != null && tab.getUrl() != null) {
            tab.loadUrl(tab.getUrl());
        }
    }

    /** Menu 12: the page is saved as a web archive or as a PDF, as the dialog's choice says. */
    public void askSaveFormat() {
        if (getWebView() == null) {
            return;
        }
        app.dialog.DialogBuilder dialog = app.dialog.DialogBuilder.create(activity);
        dialog.setTitle(R.string.ak);
        dialog.setPositiveButton(R.string.save_as_mht, new StringClickListener(this, "mht"));
        dialog.setNegativeButton(R.string.save_as_pdf, new StringClickListener(this, "pdf"));
        dialog.show();
    }

    /** The save dialog's choice: the page goes to the offline folder, and a message offers to show it. */
    public void handleNameSelect(String name) {
        // On this thread: the page (a WebView) writes the file itself.
        ((SingleSubscribeProxy) Single.fromCallable(new SavePageCallable(presenter, getCurrentUrl(), "pdf".equals(name)))
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))))
                .subscribe(new BooleanDialogConsumer(this), app.log.ErrorLogger.INSTANCE);
    }

    /** The "page saved" message's action: the offline pages. */
    public void handleAction() {
        app.bookmarks.ui.DownloadTabsFragment.show(this, 3);
    }

    /** Menu 18: the media the page loaded (ResourceBlockingClient collects them per tab); one plays in the player. */
    public void showMediaList() {
        Tab tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        List<app.config.ParsedUrl> media = new ArrayList<>();
        List<app.config.ParsedUrl> pending = LoadStateRegistry.getInstance().getState(tab.getTabId()).pending;
        synchronized (pending) {
            for (app.config.ParsedUrl entry : pending) {
                if (entry.isInList()) {
                    media.add(entry);
                }
            }
        }
        String[] labels = new String[media.size()];
        for (int i = 0; i < labels.length; i++) {
            String name = Uri.parse(media.get(i).url).getLastPathSegment();
            labels[i] = TextUtils.isEmpty(name) ? media.get(i).url : name;
        }
        app.dialog.DialogBuilder dialog = app.dialog.DialogBuilder.create(activity);
        dialog.setTitle(R.string.kx);
        if (labels.length == 0) {
            dialog.setMessage(R.string.no_media_found);
        } else {
            dialog.setItems(labels, new ItemSelectListener(this, media, getCurrentIndex(), labels));
        }
        dialog.show();
    }

    /** A media entry picked from the list of the tab at position: it plays, with the page as referer. */
    public void onItemSelected(List items, int position, String[] labels, int i) {
        Tab tab = tabManager.tabAt(position);
        openUrlWithTitle(((app.config.ParsedUrl) items.get(i)).url, labels[i], tab == null ? null : tab.getUrl());
    }

    /**
     * Menu 22: the user scripts of the page; its scripts' menu commands are read from the page
     * (JsValueCallback) and run in it (BrowserRef).
     */
    public void showUserScripts() {
        BrowserWebView page = getWebView();
        Bundle args = new Bundle();
        args.putString("url", PageHtml.isKnownPage(context, getCurrentUrl()) ? null : getCurrentUrl());
        app.tabs2.TabHostFragment scripts = new app.tabs2.TabHostFragment();
        scripts.setArguments(args);
        scripts.callback = new BrowserRef(this, page);
        scripts.show(getChildFragmentManager(), app.tabs2.TabHostFragment.class.getSimpleName());
        if (page != null) {
            // After the dialog is added, so that its view model takes the page's menus.
            postTask(() -> page.evaluateJavascript(SessionHolder.getSession().menuScript(), new JsValueCallback(this, scripts)));
        }
    }

    /** The shortcut prompt's Settings button: this app's system settings, where the launcher permission is. */
    public void onConfirmDismiss() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(activity, R.string.jr);
        }
    }

    /** The library's answer ("result"): the URLs picked, each in this tab (0), a new tab (1) or a background tab (2). */
    public void restoreBundle(Bundle result) {
        String[] urls = result == null ? null : result.getStringArray("urls");
        int[] wheres = result == null ? null : result.getIntArray("wheres");
        if (urls == null || wheres == null) {
            return;
        }
        for (int i = 0; i < urls.length && i < wheres.length; i++) {
            if (wheres[i] == 0) {
                blockerSession.loadUrl(urls[i], true, getCurrentIndex());
            } else {
                addTab(new UrlSource(urls[i]), getTabCount(), wheres[i] == 1);
            }
        }
    }

    /** The bookmark dialog's answer: a bookmark was saved or deleted, so the app's own page showing them is loaded again. */
    public void restoreFromBundle(Bundle result) {
        if (result != null && result.containsKey("id") && PageHtml.isKnownPage(context, getCurrentUrl())) {
            reload();
        }
    }

    /** A favourite was changed ("fav_result"): the home page, which shows them, is loaded again. */
    public void showResult() {
        if (PageHtml.isHomePage(context, getCurrentUrl())) {
            // The page file is written anew from the favorites first.
            app.tasks.ActivityHelper.handle(context);
            reload();
        }
    }

    /** The toolbar's tab button. */
    public void handleButtonClick() {
        showTabPanel();
    }

    /** A system download finished (ActionReceiver): the message leads to the system's downloads. */
    public void handleAction(String action) {
        if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            showSnackbar(R.string.ev, R.string.af, new ShowSystemDownloadsAction(this));
        }
    }

    /** Takes a fresh thumbnail of the current tab into the thumbnail cache. */
    public final Thumbnailer thumbnailer = new Thumbnailer(this);

    public static class Thumbnailer {
        public final BrowserFragment browser;

        public Thumbnailer(BrowserFragment browser) {
            this.browser = browser;
        }

        public void capture(Context context) {
            Tab tab = browser.getCurrentTab();
            if (tab != null) {
                tab.markThumbnailRequested();
                tab.captureThumbnail(tab.getUrl());
            }
        }
    }

    /**
     * A long press on a link or an image of the page: its actions in a list at the finger, and
     * the page's own long press (text selection) is held back meanwhile.
     */
    public void onPageLongPress(android.view.MotionEvent event) {
        BrowserWebView page = getWebView();
        WebView.HitTestResult hit = page == null ? null : page.getHitTestResult();
        int type = hit == null ? WebView.HitTestResult.UNKNOWN_TYPE : hit.getType();
        boolean link = type == WebView.HitTestResult.SRC_ANCHOR_TYPE;
        boolean image = type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        blockLongClick = (link || image) && !TextUtils.isEmpty(hit.getExtra());
        if (!blockLongClick) {
            return;
        }
        List<app.dialog.DialogBuilder.ListItem> items = new ArrayList<>();
        items.add(new app.dialog.DialogBuilder.ListItem(1, getString(R.string.aa)));
        items.add(new app.dialog.DialogBuilder.ListItem(2, getString(R.string.a_)));
        items.add(new app.dialog.DialogBuilder.ListItem(3, getString(R.string.o)));
        items.add(new app.dialog.DialogBuilder.ListItem(4, getString(R.string.an)));
        if (image) {
            items.add(new app.dialog.DialogBuilder.ListItem(5, getString(R.string.aj)));
        }
        items.add(new app.dialog.DialogBuilder.ListItem(6, getString(R.string.kd)));
        // The home page's links are the favorites: 7 opens the link's favorite in its editor.
        if (link && PageHtml.getPageType(context, page.getUrl()) == 1) {
            items.add(new app.dialog.DialogBuilder.ListItem(7, getString(R.string.x)));
        }
        app.dialog.DialogBuilder menu = app.dialog.DialogBuilder.create(activity);
        menu.setItems(items, new TabItemClickListener2(this, hit.getExtra(), null, 0, getCurrentIndex() + 1, type, page.getUrl()));
        menu.params.dismissListener = dialog -> blockLongClick = false;
        menu.showAtLocation((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * An action of the long-press list (id) on url: 1 a new tab at index, 2 the same in the
     * background, 3 copy, 4 share, 5 download the image, 6 the link's info with its QR code.
     */
    public void openTab(String url, String title, int flags, int index, int type, String referer, long id) {
        if (id == 1 || id == 2) {
            addTab(new UrlSource(url), Math.min(index, getTabCount()), id == 1);
            if (id == 2) {
                AppUtils.showToast(activity, R.string.ju);
            }
        } else if (id == 3) {
            AppUtils.copyToClipboard(activity, url, getString(R.string.pq));
        } else if (id == 4) {
            share(url, title);
        } else if (id == 5) {
            startDownload(new DownloadInfo(url, null, settings.getUserAgent(), null, null, -1));
        } else if (id == 6) {
            Bundle args = new Bundle();
            args.putString("url", referer);
            args.putString("title", getCurrentTab() == null ? null : getCurrentTab().getTitle());
            args.putString("link_url", url);
            args.putString("link_title", title);
            app.pageinfo.PageInfoLinkFragment info = new app.pageinfo.PageInfoLinkFragment();
            info.listener = new PageInfoListener(this);
            showOverlay(info, args, Gravity.TOP, "link_info");
        } else if (id == 7) {
            // Its "fav_result" comes back to showResult.
            Bundle args = new Bundle();
            args.putString("url", url);
            app.ui2.ResultFragment edit = new app.ui2.ResultFragment();
            edit.setArguments(args);
            edit.show(getChildFragmentManager(), "fav_edit");
        }
    }

    // ---------------------------------------------------------------------------------------
    // What the download dialog (app.download3.DownloadDialog) and ResolveResultConsumer use

    /** Downloads handed to the system's download manager; no settings row turns this on, so the app's engine takes them. */
    public final app.settings.store.FlagSet systemDownloads = new app.settings.store.FlagSet(0);
    /** The app's download engine: new tasks are stored (and scheduled) here. */
    public app.download.DownloadManager2 downloadStore;
    /** The engine's scheduler, whose task store keeps a task's state. */
    public app.download2.DownloadScheduler downloadDb;
    /** Where the download messages show. */
    public Context messageAnchor;
}
