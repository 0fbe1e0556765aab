/*
 * Configures each browser tab's WebView and decides how its navigations are handled. A one-time
 * setup path fixes the base WebSettings, installs download, long-press and touch listeners plus
 * three JavaScript interfaces, and turns touches into edge-swipe and vertical-swipe gestures
 * through the host fragment's SwipeGestureHelper. On page commit and before each navigation it
 * lets through, per-page settings are rebuilt from the global flags and the per-host rule entry. A
 * key kept in the view's R.id.dr tag stops the same rule set from being applied twice. Every use
 * of the host casts it to BrowserFragment, so the host must be one.
 */
package app.browser.webclient;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import pridelin.blink.R;

import app.download3.DownloadInfo;
import app.browser2.BrowserFragment;
import app.browser2.SessionHolder;
import app.browser.tab.BrowserWebView;
import app.config.CacheEntry;
import app.history.HistoryCache;
import app.net.PageHtml;
import app.script.ScriptManager;
import app.scriptbridge.FrameMessageBridge;
import app.scriptbridge.ScriptBridge;
import app.settings.db.SettingsData;
import app.settings.store.SettingsAccessor;
import app.settings.store.WebFlags;
import app.ui.constants.Constants;
import app.ui.gesture.SwipeGestureHelper;
import app.ui.util.UiUtils;
import app.url.UrlUtils;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;
import app.webview.client.WebEventListener;

/**
 * Receives the WebView callbacks for one tab and reads global and per-site settings through the
 * tab accessor to configure the view.
 */
public class BrowserWebClient extends WebEventListener {

  /**
   * Source of global flags, user agent, text zoom and night-mode state read on every settings
   * pass.
   */
  public final SettingsAccessor tab;
  /**
   * Casts to BrowserFragment wherever it is used for downloads, URL handling, gestures and the
   * script interface.
   */
  public final Host host;
  /**
   * Exposed to page scripts under the name "__alook__" during view setup.
   */
  public FrameMessageBridge jsBridge;

  /**
   * The bridge is built once per client and shares the same host, so every WebView set up by this
   * client gets the same bridge instance.
   */
  public BrowserWebClient(SettingsAccessor tab, Host host) {
    this.tab = tab;
    this.host = host;
    this.jsBridge = new FrameMessageBridge(host);
  }

  /**
   * 根据设置和站点规则配置 WebView
   */
  @Override
  public void onPageCommitVisible(final BrowserWebView webView, String url) {
    // Global flags are applied on every call. The per-page block below can return early, so only
    // that block is skipped when its key is unchanged.
    final WebSettings settings = webView.getSettings();

    // Android 10 以上根据夜间模式设置网页的显示模式
    WebFlags webFlags = tab.getWebFlags();
    // Dark rendering is gated to Android 10+. The newer algorithmic-darkening API is preferred,
    // and force-dark is used only when it is missing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      boolean nightMode = tab.isNightMode() && tab.isWebDarkModeEnabled();

      if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING")) {
        WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, nightMode);
      } else if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
        // 2 and 0 are the WebSettingsCompat force-dark on and off values.
        int mode = nightMode ? 2 : 0;
        WebSettingsCompat.setForceDark(settings, mode);
      }
    }

    settings.setSupportMultipleWindows(webFlags.hasOption(4194304));
    settings.setGeolocationEnabled(webFlags.isGeolocationEnabled());

    // setSavePassword 在4.4以前有效
    if (Constants.sdkVersion <= 18) {
      settings.setSavePassword(webFlags.isSavePasswordEnabled());
    }

    // 使用默认Cache
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      settings.setSafeBrowsingEnabled(!webFlags.isSafeBrowsingDisabled());
    }
    // All feature toggles and the Accept-Language call share one try, so an exception from any
    // toggle silently skips every later one in this block.
    try {
      if (webFlags.isMd5SignatureEnabled()) {
        webView.enableFeature(1);
      } else {
        webView.disableFeature(1);
      }
      if (webFlags.isBlockAllCookies()) {
        webView.enableFeature(2);
      } else {
        webView.disableFeature(2);
      }
      if (webFlags.isFetchZipEnabled()) {
        webView.enableFeature(4);
      } else {
        webView.disableFeature(4);
      }
      if (webFlags.isJavaScriptBoostEnabled()) {
        webView.enableFeature(8);
      } else {
        webView.disableFeature(8);
      }

      // Passing null clears any custom locale list when the option is off.
      if (tab.isAcceptLanguageEnabled()) {
        webView.setAcceptLanguageLocales(LocaleIconUtils.getLocaleTagList());
      } else {
        webView.setAcceptLanguageLocales(null);
      }
    } catch (Exception ignored) {
    }

    // Third-party cookie acceptance is set per view, while content debugging is process-wide and
    // affects every WebView.
    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, webFlags.isThirdPartyCookiesEnabled());
    WebView.setWebContentsDebuggingEnabled(webFlags.isWebDebuggingEnabled());
    // Display settings row 38: text is wrapped to the screen as the page is zoomed.
    settings.setLayoutAlgorithm(webFlags.isTextReflow() ? WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING : WebSettings.LayoutAlgorithm.NORMAL);

    // Holds the key of the last applied rule set: "f" for local files, a host name for a site with
    // its own rule, or the tab's default tag otherwise.
    String lastUrl = (String) webView.getTag(R.id.dr);
    final WebSettings ws = webView.getSettings();
    WebFlags flags = tab.getWebFlags();

    // 针对本地文件
    if (url != null && URLUtil.isFileUrl(url)) {
      // 检查是否已处理过
      if (!"f".equals(lastUrl)) {
        // Local files always get a transparent background, images, JavaScript, the tab's user
        // agent and 100% text zoom, whatever the site rules say.
        webView.setBackgroundColor(Color.TRANSPARENT);
        ws.setLoadsImagesAutomatically(true);
        ws.setBlockNetworkImage(false);
        ws.setJavaScriptEnabled(true);
        ws.setUserAgentString(tab.getUserAgent());
        ws.setTextZoom(100);
        // Marking the view "f" makes later file pages skip this block until a non-file page
        // changes the tag.
        webView.setTag(R.id.dr, "f");
      }
      return;
    }

    // From here on, url holds only the host, which is both the rule lookup key and the tag value
    // stored at the end.
    url = UrlUtils.getHost(url);
    // 获取该站点的规则
    CacheEntry c = PageHtml.getBookmarkStore().getCacheEntry(url);

    // An empty host, for example from an unparseable URL, falls through to the global settings
    // branch.
    if (url.length() > 0 && c.hasCustomSettings()) {
      // 检查是否已处理过
      if (url.equals(lastUrl)) {
        return;
      }
      // The dark flag only feeds the user agent builder; the background color is set from the
      // tab's night mode below.
      boolean isMakePageDark = c.isDarkMode(flags.isDarkPageEnabled());
      // 使用全局
      int ruleId = c.userAgentId == -1000 ? tab.getGlobalUserAgentId() : c.userAgentId;
      String userAgent;
      // A positive id selects a stored user agent. Otherwise the rule's own user agent is used,
      // falling back to the tab's.
      if (ruleId > 0) {
        HistoryCache cache = HistoryCache.getInstance();
        String devName = cache.userAgents.get(ruleId);
        // Cache miss: the entry is loaded from the database, and only a type 1 row supplies a user
        // agent string.
        if (devName == null) {
          SettingsData data = cache.userAgentDao.findById(ruleId);
          if (data != null && data.type == 1) {
            devName = data.content;
            cache.userAgents.put(ruleId, devName);
          } else {
            // An empty string is cached for a missing or wrong-type entry, so later lookups skip
            // the database and resolve to a null user agent.
            cache.userAgents.put(ruleId, "");
          }
        }
        // Both null and the cached empty marker give null, so buildUserAgent gets no custom
        // string.
        if (devName == null || devName.isEmpty()) {
          userAgent = null;
        } else {
          userAgent = devName;
        }
      } else {
        userAgent = c.getUserAgent(tab.getUserAgent());
      }
      // Settings
      ws.setUserAgentString(BrowserUtils.buildUserAgent(ruleId, userAgent, tab.getUserAgentSuffix(), isMakePageDark));
      // getFlag returns the rule's setting for bit 1 or 2, or the global default passed in. For
      // images the default is inverted because bit 2 means blocking.
      ws.setJavaScriptEnabled(c.getFlag(1, flags.isJavaScriptEnabled()));
      boolean blockNetworkImage = c.getFlag(2, !flags.isLoadImagesEnabled());
      ws.setLoadsImagesAutomatically(!blockNetworkImage);
      ws.setBlockNetworkImage(blockNetworkImage);
      ws.setTextZoom(tab.getTextZoom());
    } else {
      // 检查加载的是否相同的页面
      if (tab.getDefaultTag().equals(lastUrl)) {
        return;
      }

      // With desktop mode on, the tab user agent is rebuilt with id -2 and no suffix; otherwise it
      // is used as is.
      ws.setUserAgentString(flags.isDesktopMode() ? BrowserUtils.buildUserAgent(-2, tab.getUserAgent(), null, false) : tab.getUserAgent());
      ws.setJavaScriptEnabled(flags.isJavaScriptEnabled());
      ws.setLoadsImagesAutomatically(flags.isLoadImagesEnabled());
      ws.setBlockNetworkImage(!flags.isLoadImagesEnabled());
      ws.setTextZoom(tab.getTextZoom());
      // Every host without its own rule shares the default tag, so moving between such sites does
      // not reapply settings.
      url = tab.getDefaultTag();
    }
    // The stored key lets the early-return checks above skip an identical configuration on the
    // next commit.
    webView.setTag(R.id.dr, url);
    // Black only when night mode and the black-background option are both on; white otherwise.
    webView.setBackgroundColor(tab.isNightMode()
        && tab.isBlackBackground() ? Color.BLACK : Color.WHITE);
  }

  /**
   * 初始化 WebView 的设置、监听器和脚本接口
   */
  @SuppressLint("JavascriptInterface")
  @Override
  public void onPageDetached(BrowserWebView webView) {
    // One-time setup of the view's scrolling, storage, zoom, file access and cookies.
    if (webView != null) {
      Context context = webView.getContext();
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
          webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        } else {
          webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
      } catch (Exception ignored) {
      }
      webView.setDrawingCacheBackgroundColor(0x00000000);
      webView.setFocusable(true);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        webView.setAnimationCacheEnabled(false);
      }
      webView.setBackgroundColor(Color.TRANSPARENT);
      webView.setScrollbarFadingEnabled(true);
      webView.setSaveEnabled(true);
      webView.setScrollBarSize(10);

      WebSettings webSettings = webView.getSettings();
      webSettings.setEnableSmoothTransition(true);
      try {
        webSettings.setMediaPlaybackRequiresUserGesture(true);
      } catch (Exception ignore) {
      }
      webSettings.setDomStorageEnabled(true);
      webSettings.setGeolocationDatabasePath(context.getFilesDir().toString());
      webSettings.setAllowFileAccess(true);
      webSettings.setDatabaseEnabled(true);
      webSettings.setSaveFormData(true);
      webSettings.setSupportZoom(true);
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      webSettings.setDefaultTextEncodingName("UTF-8");
      webSettings.setUseWideViewPort(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setBuiltInZoomControls(true);
      // 关闭WebView自带的缩放工具条
      webSettings.setDisplayZoomControls(false);
      webSettings.setAllowContentAccess(true);
      // File URLs may not read other files or cross origins, even though file and content access
      // are allowed.
      webSettings.setAllowFileAccessFromFileURLs(false);
      webSettings.setAllowUniversalAccessFromFileURLs(false);
      // 混合内容按兼容模式加载：阻止不安全脚本，允许图片等被动内容
      try {
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      } catch (Exception ignore) {
        // 如果不支持使用默认值
      }

      // Cookie acceptance is process-wide through CookieManager, not limited to this view.
      CookieManager.getInstance().setAcceptCookie(true);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
    // These steps run outside the null check, so a null webView would fail here.
    Context context = webView.getContext();
    UiUtils.setScrollbarThumb(webView, ContextCompat.getDrawable(context, R.color.ag));
    webView.setScrollBarSize(AppUtils.getPixelSize(webView.getContext(), R.dimen.a2));

    // Downloads are forwarded only while the fragment is attached and not closing, so a download
    // started during teardown is dropped.
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public final void onDownloadStart(String url, String userAgent, String contentDisposition,
          String mimeType, long contentLength) {
        BrowserFragment fragment = (BrowserFragment) host;
        if (fragment.isAttached() && !fragment.isClosing()) {
          fragment.startDownload(new DownloadInfo(url, null, userAgent, contentDisposition, mimeType, contentLength));
        }
      }
    });

    // Returning true consumes the long press, which suppresses the WebView's own context handling
    // while the fragment's blockLongClick is set.
    webView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        Host h = BrowserWebClient.this.host;
        return h != null && ((BrowserFragment) h).blockLongClick;
      }
    });

    // 左右滑动前进/后退，上下滑动的手势处理
    webView.setOnTouchListener(new View.OnTouchListener() {
      // The listener only observes: it always returns false, so the WebView still scrolls and
      // zooms normally.
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        Host h = BrowserWebClient.this.host;
        if (null != h) {
          BrowserFragment fragment = (BrowserFragment) h;
          if (view != null) {
            // A gesture is tracked only when swipes are enabled and the view reports that it
            // over-scrolled. The value is refreshed on every event and read on the first MOVE of a
            // gesture.
            fragment.swipeTracking = fragment.swipeGestureEnabled && ((BrowserWebView) view).overScrolled;
            // The helper is created lazily on first touch because it needs the indicator's
            // laid-out width. A width of 50 px gives a commit threshold of 40 px.
            if (fragment.swipeHelper == null) {
              SwipeGestureHelper newHelper = new SwipeGestureHelper();
              View indicator = fragment.swipeIndicator;
              newHelper.indicator = indicator;
              newHelper.threshold = (newHelper.indicatorWidth = indicator.getWidth()) * 4 / 5;
              newHelper.indicator.setVisibility(View.VISIBLE);
              // Horizontal motion must exceed this 36 dp slop before a swipe is recognised.
              newHelper.touchSlop = UiUtils.dpToPx(indicator.getContext(), 36.0F);
              newHelper.callback = fragment.new SwipeCallback();
              fragment.swipeHelper = newHelper;
            }
            // The fragment's gesture detector sees every event before the swipe logic.
            fragment.gestureDetector.onTouchEvent(event);
            SwipeGestureHelper helper = fragment.swipeHelper;
            if (helper.callback != null && event != null) {
              // The view size is captured once, on the first event with a non-zero helper, and
              // used for the right-edge start position.
              if (helper.viewHeight == 0 && helper.viewWidth == 0) {
                helper.viewHeight = view.getHeight();
                helper.viewWidth = view.getWidth();
              }
              int action = event.getAction() & MotionEvent.ACTION_MASK;
              float durationScale = 1.0F;
              if (action == MotionEvent.ACTION_DOWN) {
                WebView current = fragment.getWebView();
                // 12 allows both vertical swipes (4 and 8). Bit 1 is added when back is possible
                // and bit 2 when forward is possible, but only if the page cannot scroll
                // horizontally.
                int directions = 12;
                if (current != null) {
                  boolean noHorizontalScroll = !current.canScrollHorizontally(1)
                      && !current.canScrollHorizontally(-1);
                  directions = 0xc | (noHorizontalScroll && fragment.canGoBack() ? 1 : 0)
                      | (noHorizontalScroll && fragment.canGoForward() ? 2 : 0);
                }
                helper.allowedDirections = directions;
                helper.tracking = false;
                helper.lastX = (int) event.getRawX();
                helper.downY = helper.lastY = (int) event.getRawY();
                helper.offsetX = 0;
                helper.offsetY = 0;
                // Mode -1 means the gesture is not yet classified; 0 is vertical or cancelled, 1
                // is a horizontal indicator swipe.
                helper.mode = -1;
                helper.indicator.setAlpha(1.0F);
                helper.indicator.setTranslationX(0.0F);
              } else if (action == MotionEvent.ACTION_UP) {
                // In horizontal mode, releasing before the threshold slides the indicator back;
                // reaching it fades the indicator and fires the swipe.
                helper.tracking = false;
                if (helper.mode == 1) {
                  ObjectAnimator animator;
                  if (Math.abs(helper.offsetX) < helper.threshold) {
                    // A partial drag shortens the return animation. An offset of 20 against a
                    // threshold of 40 gives 0.5, so 150 ms instead of 300.
                    durationScale = Math.abs(helper.offsetX) / (float) helper.threshold;
                    animator = ObjectAnimator.ofFloat(helper.indicator, "translationX",
                        helper.translation, helper.startTranslation);
                  } else {
                    animator = ObjectAnimator.ofFloat(helper.indicator, "alpha", 1.0F, 0.0F);
                    int offset = helper.offsetX;
                    int threshold = helper.threshold;
                    // Rightward drags reach +threshold and report 1; leftward drags reach
                    // -threshold and report 2.
                    if (offset >= threshold) {
                      ((BrowserFragment.SwipeCallback) helper.callback).onSwipe(1);
                    } else if (offset <= -threshold) {
                      ((BrowserFragment.SwipeCallback) helper.callback).onSwipe(2);
                    }
                  }
                  animator.setDuration((int) (durationScale * 300.0F)).start();
                } else {
                  // Outside horizontal mode, a vertical travel of more than 50 px from the down
                  // point fires 8 for downward or 4 for upward, if that bit is allowed.
                  int dy = (int) event.getRawY() - helper.downY;
                  if (Math.abs(dy) > 50) {
                    int direction = dy > 0 ? 8 : 4;
                    if ((helper.allowedDirections & direction) == direction) {
                      ((BrowserFragment.SwipeCallback) helper.callback).onSwipe(dy > 0 ? 8 : 4);
                    }
                  }
                }
              } else if (action == MotionEvent.ACTION_MOVE) {
                // MOVE events are ignored until tracking starts. The first untracked MOVE only
                // latches swipeTracking and resets the offsets.
                if (helper.tracking) {
                  int dx = (int) (event.getRawX() - helper.lastX);
                  int dy = (int) (event.getRawY() - helper.lastY);
                  helper.lastX = (int) event.getRawX();
                  helper.lastY = (int) event.getRawY();
                  if (helper.mode == -1) {
                    // Horizontal mode needs |dx| above the slop and |dy| below half of it within a
                    // single MOVE step; any other first step sets mode 0 for the rest of the
                    // gesture.
                    if (Math.abs(dx) > helper.touchSlop && Math.abs(dy) < helper.touchSlop >> 1) {
                      int direction = dx > 0 ? 1 : 2;
                      if ((helper.allowedDirections & direction) == direction) {
                        helper.mode = 1;
                        // The indicator starts just off the edge the finger comes from: -10 for a
                        // rightward swipe, past the right edge for a leftward one.
                        helper.startTranslation = dx > 0 ? -10 : helper.viewWidth + helper.indicatorWidth + 10;
                        View indicator = helper.indicator;
                        if (direction == 1) {
                          ((ImageView) indicator).setImageDrawable(
                              ContextCompat.getDrawable(fragment.hostContext, R.drawable.svg_arrow_left));
                        } else if (direction == 2) {
                          ((ImageView) indicator).setImageDrawable(
                              ContextCompat.getDrawable(fragment.hostContext, R.drawable.a9));
                        }
                        int translation = helper.translation = helper.startTranslation;
                        helper.indicator.setTranslationX(translation);
                      }
                    } else {
                      helper.mode = 0;
                    }
                  }
                  // In horizontal mode the indicator moves at 80% of finger speed, so a 25 px step
                  // becomes 20.
                  int mode = helper.mode;
                  if (mode == 1) {
                    dx = dx * 8 / 10;
                  }
                  int offset = helper.offsetX;
                  int next = offset + dx;
                  int limit = helper.threshold;
                  // dx is clamped so offsetX stays within ±threshold. With offset 30, dx 20 and
                  // threshold 40, next would be 50, so dx becomes 10.
                  if (next <= limit || dx <= 0) {
                    limit = -limit;
                    if (next < limit && dx < 0) {
                      dx = limit - offset;
                    }
                  } else {
                    dx = limit - offset;
                  }
                  // A step that would carry the offset across zero is dropped, so reversing
                  // direction stops at the start position instead of switching sides.
                  if (offset > 0 && dx + offset <= 0 || offset < 0 && offset + dx >= 0) {
                    dx = 0;
                  }
                  if (mode == 1) {
                    dy = 0;
                  }
                  // Only horizontal mode moves the indicator. Vertical offsets are still
                  // accumulated in offsetY.
                  if (mode != 0 && mode != -1) {
                    int translation = helper.translation += dx;
                    helper.indicator.setTranslationX(translation);
                  }
                  helper.offsetX += dx;
                  helper.offsetY += dy;
                } else {
                  helper.tracking = fragment.swipeTracking;
                  helper.offsetX = 0;
                  helper.offsetY = 0;
                }
              } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // A second finger cancels the swipe: the indicator snaps to 0 and mode 0 blocks
                // any horizontal or vertical action on release.
                if (helper.mode == 1) {
                  helper.indicator.setTranslationX(0.0F);
                }
                helper.mode = 0;
              }
            }
          }
        }
        return false;
      }
    });

    // 移除系统默认注入的接口
    webView.removeJavascriptInterface("searchBoxJavaBridge_");
    webView.removeJavascriptInterface("accessibility");
    webView.removeJavascriptInterface("accessibilityTraversal");
    // The fragment's script interface is created once and reused for every WebView of that
    // fragment.
    BrowserFragment fragment = (BrowserFragment) host;
    if (fragment.jsInterface == null) {
      fragment.jsInterface = fragment.new JsInterface(fragment, null);
    }

    // Page scripts can call these objects as window.blink and window.__alook__.
    webView.addJavascriptInterface(fragment.jsInterface, "blink");
    webView.addJavascriptInterface(jsBridge, "__alook__");

    // Each view gets a new ScriptBridge bound to the current session's handler, data store and
    // page token, exposed as "blink_gm".
    ScriptManager manager = SessionHolder.getSession();
    // 提供注入脚本
    ScriptBridge bridge = new ScriptBridge(
        webView,
        manager.new ScriptHandler(),
        manager.dataStore,
        manager.pageToken);
    webView.addJavascriptInterface(
        bridge,
        "blink_gm");
  }

  /**
   * Delegates entirely to the fragment's URL handler.
   */
  @Override
  public boolean onUrlHandled(String url) {
    return ((BrowserFragment) this.host).handleUrl(url);
  }

  /**
   * Returns 3 when the load is taken over or handled by the fragment, 1 when an intercepted load
   * is restricted, 2 after settings are applied for a navigation that proceeds, and 0 when there
   * is no view.
   */
  @Override
  public int resolveUrlLoadingPolicy(final BrowserWebView webView, WebResourceRequest request, String url) {
      // 重新应用设置后再加载
      if (webView != null && webView.getTag(R.id.dm) != null && URLUtil.isNetworkUrl(url)) {
        // A set R.id.dm tag marks the view for a settings refresh. It is cleared first, then the
        // settings are reapplied and the load restarted after 20 ms, outside this callback.
        webView.setTag(R.id.dm, null);
        final String pendingUrl = url;
        webView.postDelayed(new Runnable() {
          @Override
          public void run() {
            onPageCommitVisible(webView, pendingUrl);
            webView.stopLoading();
            webView.loadUrl(pendingUrl);
          }
        }, 20);
        return 3;
      }
      // The fragment gets a second chance to claim the URL before any policy is computed.
      if (((BrowserFragment) host).handleUrl(url)) {
        return 3;
      }

      // 是否为非用户点击触发的跳转
      boolean isAutoNavigation;
      // On API 24+, a redirect or a request without a user gesture counts as automatic. Older
      // versions fall back to hit-test info, where an unknown or missing hit means no link was
      // tapped.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request != null) {
        isAutoNavigation = request.isRedirect() || !request.hasGesture();
      } else {
        isAutoNavigation = webView != null && (webView.getHitTestResult() == null
            || webView.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE);
      }
      // A user gesture starts as intercepted. Moving between internal and non-internal pages
      // always intercepts; otherwise a gesture toward an internal page does not.
      boolean intercepted = !isAutoNavigation;
      // 当前页面
      String lastPage = webView == null ? null : webView.getUrl();
      // 是否内部页面
      boolean isSystemPage = (webView != null && PageHtml.isInternalPage(webView.getContext(), url));
      boolean lastPageIsSystemPage = (webView != null && PageHtml.isInternalPage(webView.getContext(), lastPage));
      boolean isPageChanged = isSystemPage != lastPageIsSystemPage;
      if (isPageChanged) {
        intercepted = true;
      } else {
        intercepted = intercepted && !isSystemPage;
      }

      // This check is reached only when the first tag check failed, for example for a non-network
      // URL; the tag then clears interception instead of reloading.
      if (webView != null && webView.getTag(R.id.dm) != null) {
        webView.setTag(R.id.dm, null);
        intercepted = false;
      }
      boolean restricted;
      // With site restriction on, only a fixed set of hosts and addresses under 192.168. are
      // exempt.
      if (tab.getWebFlags().isSiteRestrictionEnabled()) {
        String urlHost = UrlUtils.getHost(url);
        restricted = !("forum.softpedia.com".equals(urlHost) || "3g.163.com".equals(urlHost)
            || "bbs.binmt.cc".equals(urlHost) || urlHost.startsWith("192.168."));
      } else {
        restricted = false;
      }
      // Restriction applies only to intercepted loads, so an automatic navigation that stays on
      // the same page kind is never restricted.
      if (restricted && intercepted) {
        return 1;
      } else if (webView != null) {
        if (isAutoNavigation) {
          // For an automatic navigation, the previous page's rules carry over when that page has a
          // rule, the target has none, the rule is not a plain default (user agent -1 with no dark
          // mode), and both share a registered domain.
          String lastHost = UrlUtils.getHost(lastPage);
          String targetHost = UrlUtils.getHost(url);
          CacheEntry lastEntry = PageHtml.getBookmarkStore().getCacheEntry(lastHost);
          CacheEntry targetEntry = PageHtml.getBookmarkStore().getCacheEntry(targetHost);
          // 重定向URL
          if (!lastEntry.hasCustomSettings() || targetEntry.hasCustomSettings()
              || (lastEntry.userAgentId == -1 && !lastEntry.isDarkMode(false))
              || !UrlUtils.getRegisteredDomain(lastHost).equals(UrlUtils.getRegisteredDomain(url))) {
            // 如果没找到当前页面的规则
            // 或者目标页面有自己的规则
            // 或者使用默认模式
            // 或者不属于同一域名
          } else {
            url = lastPage;
          }
        }
        // Settings are applied for the target, or for the previous page when its rules carry over,
        // before the load proceeds.
        onPageCommitVisible(webView, url);
        return 2;
      }
      // Reached only with a null view after the restriction check.
      return 0;
  }

  /**
   * Marker type with no members; callers must pass a BrowserFragment.
   */
  public interface Host {

  }
}
