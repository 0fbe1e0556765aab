/*
 * Shows a home page in a scaled-down WebView that does not react to touches, over a user-chosen
 * background, with a tab bar that slides up a sheet holding one editor fragment at a time.
 * onViewCreated recolours the system bars, which onDestroyView puts back, builds the WebView,
 * loads the URL from ActivityHelper and connects HomeViewModel signals to the handlers below.
 * loadBackgroundImage chooses the background drawable and resets backgroundAlpha, then
 * updateBackground layers a black dim over it. CssInterceptClient answers homepage.css requests
 * from the app's files directory. The WebView lives until onDestroy, or until a new view replaces
 * it.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import autodispose2.AutoDispose;
import autodispose2.MaybeSubscribeProxy;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

import app.design.editor.BackgroundFragment;
import app.design.editor.DesignOptionsFragment;
import app.design.editor.ImageSettingsFragment;
import app.design.editor.ShapeSettingsFragment;
import app.design.editor.StyleOptionsFragment;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.settings.store.FlagSet;
import app.settings.store.SettingsAccessor;
import app.tasks.ActivityHelper;
import app.util2.ToolbarHelper;
import app.ui.click.DebouncedClickListener;
import app.nav.fragment.TopBarFragment;
import app.ui.util.UiUtils;
import app.ui.util.ViewFactory;
import app.util.AppUtils;

/**
 * Fields are public and outlive the view, so selectedTabId, background, backgroundAlpha and
 * webView carry over when the view is recreated.
 */
public class HomeFragment extends TopBarFragment {
    public HomeViewModel viewModel;

    public SettingsAccessor preferences;
    // 统一内容区域（沉浸式）
    public FrameLayout webContainer;
    public FrameLayout sheetContainer;
    /**
     * Its background is a rounded drawable while the sheet is closed and a square-cornered one
     * once the sheet has opened.
     */
    public RadioGroup tabGroup;

    public WebView webView;

    /**
     * Kept across view recreation and re-applied to tabGroup in onViewCreated. NO_ID means no tab
     * is selected and the sheet is closed.
     */
    public int selectedTabId = View.NO_ID;

    /**
     * Image or colour drawn under the dim layer; null until loadBackgroundImage first sets it, and
     * updateBackground shows the theme colour in the meantime.
     */
    public Drawable background = null;
    /**
     * Dim level last drawn by updateBackground, 0 to 128; -1 makes the next call redraw even when
     * the level has not changed.
     */
    public int backgroundAlpha = -1;

    // 变量：保存进入页面前的状态栏与导航栏外观
    public int savedSystemUiVisibility;
    public int savedStatusBarColor;
    public int savedNavigationBarColor;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.r, container, false);
    }

    @Override
    public void configureTopBar(TopNaviBarLayout topNaviBarLayout) {
        ToolbarHelper.setupToolbarRes(topNaviBarLayout, R.string.m7);
        // 顶部导航栏：背景 (34,34,34)、文字与图标白色
        topNaviBarLayout.setBackgroundColor(0xFF222222);
        topNaviBarLayout.setContentColor(Color.WHITE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 保存已有的状态栏的图标颜色和导航栏颜色
        Window window = requireActivity().getWindow();
        // These must be captured before the colours below overwrite them, because onDestroyView
        // restores exactly these values.
        savedSystemUiVisibility = window.getDecorView().getSystemUiVisibility();
        savedStatusBarColor = window.getStatusBarColor();
        savedNavigationBarColor = window.getNavigationBarColor();

        final int statusBarColor;
        Activity activity = requireActivity();
        int mHeaderBgColor = 0xFF222222;
        boolean lightSb = UiUtils.isLightColor(mHeaderBgColor);
        // Its result picks the branch below: a colour judged light that the helper did not handle
        // is blended 20% toward black, and anything else is used as is. The navigation bar repeats
        // this choice with setLightStatusBar's result.
        boolean handled = UiUtils.setStatusBarDarkMode(activity, lightSb);

        // 如果系统不支持，则自行模拟方案（给背景色加深一点遮罩）
        if (lightSb && !handled) {
            statusBarColor = UiUtils.blendColors(mHeaderBgColor, Color.BLACK, 0.2f);
        } else {
            statusBarColor = mHeaderBgColor;
        }
        activity.getWindow().setStatusBarColor(statusBarColor);

        final int navigationColor;
        Activity navActivity = requireActivity();
        boolean lightNb = UiUtils.isLightColor(mHeaderBgColor);
        boolean handledNb = UiUtils.setLightStatusBar(navActivity, lightNb);
        if (lightNb && !handledNb) {
            navigationColor = UiUtils.blendColors(mHeaderBgColor, Color.BLACK, 0.2f);
        } else {
            navigationColor = mHeaderBgColor;
        }
        navActivity.getWindow().setNavigationBarColor(navigationColor);

        // 统一根背景
        ViewCompat.setBackground(contentLayout, new ColorDrawable(0xFF222222));

        // Non-null here means the fragment kept its WebView through a view recreation;
        // webContainer still points at the old container, so it is emptied and the old WebView
        // destroyed before the new one is built.
        if (webView != null) {
            webContainer.removeAllViews();
            AppUtils.destroyWebView(webView);
        }
        webContainer = view.findViewById(R.id.bh);
        sheetContainer = view.findViewById(R.id.bi);
        tabGroup = view.findViewById(R.id.d4);
        // Restores only the radio state: check() fires no click listener, so showTabFragment is
        // not called and the sheet is not reopened here.
        tabGroup.check(selectedTabId);
        ViewCompat.setBackground(tabGroup, ViewFactory.roundedCornerDrawable(requireContext(), true));
        ViewCompat.setBackground(sheetContainer, ViewFactory.roundedCornerDrawable(requireContext(), true));

        // 设置 RadioButton 的点击监听器，用来控制点击关闭面板的操作
        for (int i = 0, count = tabGroup.getChildCount(); i < count; i++) {
            // A click listener on each child fires even when the tab is already checked, which
            // TabClickListener needs to close the sheet on a second click.
            tabGroup.getChildAt(i).setOnClickListener(new TabClickListener());
        }

        webView = new WebView(requireContext());
        webContainer.addView(webView);

        // 先设置 WebView 基本属性，再应用背景
        webView.setOnTouchListener(NoOpTouchListener.INSTANCE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // 设置WebView的背景为透明，确保背景设置能正确显示
        webView.setBackgroundColor(Color.TRANSPARENT);
        // 1. 设置 WebView 通体缩放
        webView.setScaleX(0.95f);
        webView.setScaleY(0.95f);

        // 2. 屏蔽 WebView 的点击和焦点，防止误触
        webView.setClickable(false);
        webView.setFocusable(false);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webSetting.setAllowFileAccess(true); // 是否可访问本地文件
        webSetting.setAllowFileAccessFromFileURLs(true);

        // 设置WebViewClient来拦截和修改资源请求
        webView.setWebViewClient(new CssInterceptClient());

        // 3. 设置圆角裁剪
        webView.setOutlineProvider(new RoundedOutlineProvider());
        // Without clipping to the outline, RoundedOutlineProvider's rounded rect would not cut the
        // WebView's corners.
        webView.setClipToOutline(true);

        // 获取主页 URL 并加载
        Observable _flux = ActivityHelper.loadHomepageUrl(requireContext())
                .observeOn(AndroidSchedulers.mainThread());

        ((ObservableSubscribeProxy) _flux.to(
                AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))))
                .subscribe(url -> webView.loadUrl((String) url), ErrorConsumer.INSTANCE);


        // 订阅ViewModel的各种变化通知
        viewModel.logoChangedData.observe(getViewLifecycleOwner(), _logoChanged -> refreshPage());
        // These observers use the view lifecycle owner and are removed in onDestroyView, while the
        // URL subscription above is disposed by AutoDispose against the fragment lifecycle. A
        // recreated view receives the last value set on each LiveData at once, so a logoChanged
        // set earlier triggers refreshPage immediately. Note the pairing: reloadRequested only
        // reloads the background, favoriteChanged only clears the cache, and backgroundChanged
        // only closes the sheet.
        viewModel.reloadRequestedData.observe(getViewLifecycleOwner(), _reloadRequested -> refreshBackground());
        viewModel.favoriteChangedData.observe(getViewLifecycleOwner(), _favoriteChanged -> clearWebCache());
        viewModel.backgroundChangedData.observe(getViewLifecycleOwner(), _backgroundChanged -> closeSheet());

        // 延迟加载背景，确保WebView已完全初始化
        webView.post(() -> loadBackgroundImage());
    }

    /**
     * Opens filesDir/homepage.css as the response body; if the file is missing it returns null,
     * which lets WebView fetch the request normally. The stream is passed on unread for WebView to
     * consume.
     */
    public final WebResourceResponse buildCssResponse() {
        WebResourceResponse cssResponse = null;

        try {
            java.io.File cssFile = new File(requireContext().getFilesDir(), "homepage.css");
            InputStream cssStream = new BufferedInputStream(new java.io.FileInputStream(cssFile.getAbsolutePath()));
            cssResponse = new WebResourceResponse("text/css", "UTF-8", cssStream);
        } catch (FileNotFoundException ignored) {
        }

        // 文件不存在时不拦截
        if (cssResponse == null) {
            return null;
        }

        // 设置响应头，禁止缓存
        Map<String, String> headers = new HashMap<>();
        headers.put("Cache-Control", "no-cache");
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Content-Type", "text/css");
        cssResponse.setResponseHeaders(headers);

        return cssResponse;
    }

    /**
     * Closes the sheet for NO_ID, otherwise opens it and loads the tab's fragment; both slides
     * take 200 ms with the same interpolator. Opening only animates when the sheet is GONE, so
     * moving between tabs while it is open just swaps the fragment. Tab bar backgrounds change in
     * end actions, after each slide.
     */
    public final void showTabFragment(int rId) {
        if (rId == View.NO_ID) {

            if (sheetContainer.getVisibility() == View.VISIBLE) {
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(sheetContainer);
                // Moves the sheet down by its own height and leaves it there, so the next opening
                // slide starts from below. selectedTabId is cleared even if the sheet was already
                // hidden.
                animator.translationY(sheetContainer.getHeight());
                animator.withEndAction(() -> {
                    ViewCompat.setBackground(tabGroup, ViewFactory.roundedCornerDrawable(requireContext(), true));
                    sheetContainer.setVisibility(View.GONE);
                });
                animator.setDuration(200L);
                animator.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
                animator.start();

            }

            selectedTabId = rId;
            return;
        } else if (sheetContainer.getVisibility() == View.GONE) {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(sheetContainer);
            animator.translationY(0f);
            animator.withStartAction(() -> sheetContainer.setVisibility(View.VISIBLE));
            // 面板展开后，标签栏改为直角背景
            animator.withEndAction(() -> {
                Context context = requireContext();
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
                drawable.setColor(AppUtils.resolveThemeAttr(context, R.attr.a0));
                ViewCompat.setBackground(tabGroup, drawable);
            });
            animator.setDuration(200L);
            animator.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
            animator.start();
        }

        final Class fClz;

        // Five tab ids map to editor fragments. Any other id returns at the null check after the
        // opening slide has started, leaving selectedTabId and the sheet content as they were.
        if (rId == R.id.d2) {
            fClz = StyleOptionsFragment.class;
        } else if (rId == R.id.d0) {
            fClz = BackgroundFragment.class;
        } else if (rId == R.id.d1) {
            fClz = ImageSettingsFragment.class;
        } else if (rId == R.id.d3) {
            fClz = ShapeSettingsFragment.class;
        } else if (rId == R.id.cz) {
            fClz = DesignOptionsFragment.class;
        } else {
            fClz = null;
        }

        if (fClz == null) {
            return;
        }

        selectedTabId = rId;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fTrans = fm.beginTransaction();
        // replace drops the previous tab's fragment; the new one is built from its class with null
        // arguments, and commit applies it asynchronously.
        fTrans.replace(R.id.bi, fClz, null, null);
        fTrans.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so HomeViewModel and its design objects survive view
        // recreation.
        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);

        preferences = PageHtml.getSettings();
        FlagSet flags = DefaultFlags.getInstance();

        // Flag 1 is set here and again in onDestroy.
        flags.setFlag(1, true);
        // Flag 4 is also set by each HomeViewModel save method.
        flags.setFlag(4, true);
    }

    public void reloadWebView() {
        webView.reload();
    }

    /**
     * Slides the sheet closed but leaves the RadioGroup checked, unlike a second click handled in
     * TabClickListener.
     */
    public void closeSheet() {
        showTabFragment(View.NO_ID);

    }

    /**
     * false clears only the in-memory cache, not files on disk.
     */
    public void clearWebCache() {
        webView.clearCache(false);

    }

    public void refreshBackground() {
        loadBackgroundImage();
    }

    /**
     * updateBackground runs first and redraws only if the dim level changed. The home URL is then
     * fetched again, but ReloadListener ignores the emitted value and reloads the current page.
     */
    public void refreshPage() {
        updateBackground();
        Observable _flux = ActivityHelper.loadHomepageUrl(requireContext())
                .observeOn(AndroidSchedulers.mainThread());
        ((ObservableSubscribeProxy) _flux.to(
                AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))))
                .subscribe(new ReloadListener(this), ErrorConsumer.INSTANCE);
    }

    /**
     * Sets background plus a black dim layer as the WebView's background. The level is the larger
     * of the settings dim (128 for a light page colour, 64 otherwise, 0 with dimming off) and the
     * low seven bits of backgroundDesign.flags; for example, flags 0x85 gives 5, so max(64, 5) =
     * 64.
     */
    public final void updateBackground() {
        if (webView == null) {
            return;
        }

        if (background == null) {
            int bgColor = AppUtils.resolveThemeAttr(requireContext(), R.attr.z);
            ViewCompat.setBackground(webView, new ColorDrawable(bgColor));
            return;
        }

        final int dimAlpha = UiUtils.isLightColor(preferences.getPageBackgroundColor()) ? 128 : 64;
        final int alpha = preferences.isBackgroundDimEnabled() ? dimAlpha : 0;

        // 取用户设置和背景设计的最大值
        final int newAlpha = Math.max(alpha, viewModel.backgroundDesign.flags & 0x7f);
        if (backgroundAlpha == newAlpha) {
            return;
        }

        backgroundAlpha = newAlpha;

        Drawable[] drawables = new Drawable[]{
                background,
                new ColorDrawable(Color.argb(Math.min(255, (int) ((newAlpha / 100.0f) * 255.0f)), 0, 0, 0))
        };
        ViewCompat.setBackground(webView, new LayerDrawable(drawables));
    }

    /**
     * A configured image file that exists is decoded on the io scheduler at the WebView's size; a
     * null or empty path or a missing file uses the page colour from settings instead. Both
     * branches reset backgroundAlpha to -1 so updateBackground draws the new drawable even at an
     * unchanged dim level.
     */
    public final void loadBackgroundImage() {
        // 确保WebView已经完全初始化
        if (webView == null) {
            return;
        }

        final String imgPath = preferences.getBackgroundImagePath();
        final File imgFile;
        if (imgPath != null && !imgPath.isEmpty()) {
            imgFile = new File(imgPath);
        } else {
            imgFile = null;
        }

        // Width and height are read on this thread before the decode runs elsewhere. They are 0
        // until layout, which is why onViewCreated posts this call.
        if (imgFile != null && imgFile.exists()) {
            // 异步解码背景图片
            final int height = webView.getHeight();
            final int width = webView.getWidth();
            // A null bitmap makes Maybe.fromCallable complete empty, so the success callback never
            // runs and the previous background stays.
            Callable<BitmapDrawable> loader = () -> {
                Bitmap bitmap = AppUtils.decodeSampledBitmap(imgPath, width, height);
                return bitmap != null ? new BitmapDrawable(bitmap) : null;
            };
            ((MaybeSubscribeProxy) Maybe.fromCallable(loader)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AppUtils.awaitResult(getViewLifecycleOwner())))

                    .subscribe(drawable -> {
                        background = (BitmapDrawable) drawable;
                        // 重新设置背景透明度
                        backgroundAlpha = -1;
                        updateBackground();
                    }, ErrorConsumer.INSTANCE);

        } else {
            int pageBgColor = preferences.getPageBackgroundColor();
            // A stored -1 counts as unset and is replaced by the same theme attribute that
            // updateBackground uses when there is no background.
            if (pageBgColor == -1) {
                pageBgColor = AppUtils.resolveThemeAttr(requireContext(), R.attr.z);
            }

            background = new ColorDrawable(pageBgColor);
            backgroundAlpha = -1;
            updateBackground();
        }
    }


    @Override
    public void onDestroy() {
        DefaultFlags.getInstance().setFlag(1, true);

        // webView is nulled after destruction so the null checks in loadBackgroundImage and
        // updateBackground stop further use.
        webContainer.removeAllViews();

        AppUtils.destroyWebView(webView);
        webView = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 恢复进入页面前的状态栏与导航栏外观
        Window window = requireActivity().getWindow();
        // Undoes the changes made in onViewCreated using the values captured there.
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
            int v = savedStatusBarColor;
            window.setStatusBarColor(v);
            v = savedNavigationBarColor;
            window.setNavigationBarColor(v);

            // v holds the saved navigation bar colour by now, so the divider takes that colour;
            // the divider setter exists from Android P.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.setNavigationBarDividerColor(v);
            }
        }
    }

    /**
     * Both overloads are overridden because the WebResourceRequest one is called on newer
     * platforms and the string one on older ones. Matching is by URL suffix from any host, so a
     * request for homepage.css?v=2 does not match and loads normally.
     */
    public class CssInterceptClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (request.getUrl().toString().endsWith("homepage.css")) {
                return buildCssResponse();
            }

            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url != null && url.endsWith("homepage.css")) {
                return buildCssResponse();
            }

            return null;
        }
    }

    public class RoundedOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), requireContext().getResources().getDimensionPixelSize(R.dimen.radius_size));
        }
    }

    /**
     * Clicking the tab stored in selectedTabId closes the sheet and clears the group, since a
     * RadioGroup never unchecks a button by itself; any other tab opens its fragment. For example,
     * with d0 open, clicking d0 closes the sheet and clicking d2 swaps the fragment in place.
     */
    public class TabClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();

            if (selectedTabId == id) {
                showTabFragment(View.NO_ID);
                tabGroup.clearCheck();
            } else {
                showTabFragment(id);
                tabGroup.check(id);
            }
        }
    }
}
