package app.tasks;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.colors.ColorUtils;
import app.config.HistoryItem;
import app.config.ParsedUrl;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;
import app.url.UrlUtils;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import pridelin.blink.R;
import timber.log.Timber;

/**
 * Writes the local homepage (homepage.html with its homepage.css, in the files directory where
 * PageHtml.getPageType finds them) and gives the homepage URL. MainFrameActivity runs handle()
 * when DefaultFlags 1 (favorites changed) or 4 (settings changed) ask for a rewrite; HomeFragment
 * loads the URL that loadHomepageUrl gives. The other local pages are written as they are
 * opened (writePage).
 */
public final class ActivityHelper {
    public static final String HOMEPAGE = "homepage.html";
    public static final String HOMEPAGE_STYLE = "homepage.css";

    /** The folder the local pages are written to, and their URLs point into. */
    public static final class Target {
        public final File directory;

        public Target(File directory) {
            this.directory = directory;
        }
    }

    /**
     * Clears the flags, then rewrites the homepage and its style from the favorites and settings:
     * a change made while it writes sets them again, for the next load.
     */
    public static void handle(Context context) {
        DefaultFlags.getInstance().setFlag(1, false);
        DefaultFlags.getInstance().setFlag(4, false);
        write(new File(context.getFilesDir(), HOMEPAGE_STYLE), PageHtml.buildPageStyle(context, 1));
        write(new File(context.getFilesDir(), HOMEPAGE), buildHomepage(context));
    }

    /**
     * The homepage URL: the local homepage for an empty home page setting or its about:home and
     * about:links aliases (written first when missing), the bookmarks page as a tab opens it, else
     * the URL the setting holds.
     */
    public static Observable<String> loadHomepageUrl(Context context) {
        final Context app = context.getApplicationContext();
        final String home = PageHtml.getSettings().getHomePage();
        if ("about:bookmarks".equals(home)) {
            return Observable.fromCallable(() -> resolveHomeUrl(app, home)).subscribeOn(Schedulers.io());
        }
        if (!TextUtils.isEmpty(home) && !"about:home".equals(home) && !"about:links".equals(home)) {
            return Observable.just(home);
        }
        return Observable.fromCallable(() -> new Pair<>(new Target(app.getFilesDir()),
                        new ResourceCallable(app, HOMEPAGE, null).call()))
                .map(PairMapper.INSTANCE)
                .cast(String.class)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Writes the local page named key when it is missing; a null value builds it, and builds it
     * anew while DefaultFlags 1 or 4 say the favorites or the design changed since.
     */
    public static void ensureResource(Context context, String key, String value) {
        File file = new File(context.getFilesDir(), key);
        DefaultFlags flags = DefaultFlags.getInstance();
        if (!file.exists() || value == null && (flags.isFlagOne() || flags.isFlagFour())) {
            if (value == null) {
                handle(context);
            } else {
                write(file, value);
            }
        }
    }

    /**
     * The URL a tab opens for the home page setting home: the local homepage (written first when
     * missing or asked for) for an empty setting and its about:home and about:links aliases, the
     * bookmarks page (written first) for about:bookmarks, else the setting itself.
     */
    public static String resolveHomeUrl(Context context, String home) {
        if ("about:bookmarks".equals(home)) {
            writePage(context, 2, "bookmarks.html", null);
            return combine(new Target(context.getFilesDir()), "bookmarks.html");
        }
        if (!TextUtils.isEmpty(home) && !"about:home".equals(home) && !"about:links".equals(home)) {
            return home;
        }
        return combine(new Target(context.getFilesDir()), new ResourceCallable(context, HOMEPAGE, null).call());
    }

    /** The file URL of the page named key in the target folder. */
    public static String combine(Target target, String key) {
        return "file://" + target.directory.getPath() + "/" + key;
    }

    /**
     * Defined on each local page for PageLoadClient and ThemeChangeTask, and run as the page loads:
     * the page's colours follow night mode, which the browser's "blink" interface tells.
     */
    public static final String THEME_SCRIPT = "<script>function changeTheme(){document.documentElement.className="
            + "window.blink&&blink.isNightMode()?'night':'';}changeTheme();</script>";

    /** The default logo, as StyleOptionsFragment knows it. */
    public static final String DEFAULT_LOGO = "<img class=\"smaller\" src=\"file:///android_asset/logo.svg\" />";

    /**
     * The logo of the design's type (0 default, 1 image, 2 text, 3 HTML, 4 none), the search box
     * with the design's text, which searches with the chosen engine, and a tile per favorite in
     * the order the user gave them, or a hint while there are none.
     */
    public static String buildHomepage(Context context) {
        StringBuilder page = new StringBuilder(PageHtml.buildHtmlDocument(context.getString(R.string.app_name),
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + HOMEPAGE_STYLE + "\">" + THEME_SCRIPT));
        SettingsAccessor settings = PageHtml.getSettings();
        String logo = settings.getLogoHtml() == null ? "" : settings.getLogoHtml();
        int type = settings.getLogoType();
        page.append("<body><div id=\"logo\">").append(type == 0 ? DEFAULT_LOGO : type == 2 ? TextUtils.htmlEncode(logo) : logo);
        page.append("</div><form id=\"search\" action=\"").append(BrowserUtils.formatUrl(settings.getSearchUrl()));
        // The engine's template takes the words at its "%@", or at its end (UrlUtils.fillTemplate).
        page.append("\" onsubmit=\"var q=encodeURIComponent(this.q.value),t=this.getAttribute('action');");
        page.append("location.href=t.indexOf('%@')<0?t+q:t.replace('%@',q);return false\"><input name=\"q\" placeholder=\"");
        page.append(TextUtils.htmlEncode(settings.getLogoText() == null ? "" : settings.getLogoText())).append("\"></form>");
        page.append("<div id=\"content\">");
        List<HistoryItem> favorites = PageHtml.getBookmarkStore().getAllFavorites();
        if (favorites == null || favorites.isEmpty()) {
            page.append(PageHtml.buildHintHtml(context.getString(R.string.homepage_empty)));
        } else {
            boolean icons = !settings.getFavoritesDesign().isIconDisabled();
            for (HistoryItem item : favorites) {
                String title = TextUtils.htmlEncode(item.title == null || item.title.isEmpty() ? item.url : item.title);
                page.append("<a class=\"fav\" href=\"").append(BrowserUtils.formatUrl(item.url)).append("\">");
                // The site's icon (LocaleIconUtils keeps them by host), else its first letter on
                // the site's colour, as the favorites screen shows them.
                String host = UrlUtils.getHost(item.url);
                File icon = new File(LocaleIconUtils.getIconPath(context), host + ".png");
                icon = icon.exists() ? icon : new File(context.getFilesDir(), "favIcon/" + host + ".png");
                if (icons && !TextUtils.isEmpty(host) && icon.exists()) {
                    page.append("<img src=\"file://").append(BrowserUtils.formatUrl(icon.getPath())).append("\">");
                } else {
                    page.append("<b style=\"background:#").append(String.format("%06x", ColorUtils.colorForUrl(item.url) & 0xFFFFFF));
                    page.append("\">").append(title.isEmpty() ? "" : title.substring(0, 1)).append("</b>");
                }
                page.append("<p>").append(title).append("</p></a>");
            }
        }
        return page.append("</div></body></html>").toString();
    }

    /**
     * Writes the local page of PageHtml's type (a blink: address, or the "Bookmarks" home page)
     * from the app's data, before it is opened: the home page when missing or changed, the
     * bookmarks with their folders, the latest history, the version, the catalog of these pages,
     * and the log of the requests that the tab's page made (loaded or blocked).
     */
    public static void writePage(Context context, int type, String name, List<ParsedUrl> requests) {
        if (type == 1) {
            ensureResource(context, HOMEPAGE, null);
            return;
        }
        int[] titles = {R.string.g, R.string.a1, R.string.m0, R.string.app_name, R.string.dk};
        StringBuilder page = new StringBuilder(PageHtml.buildHtmlDocument(context.getString(titles[type - 2]),
                PageHtml.wrapInStyle(PageHtml.buildPageStyle(context, type < 4 ? 1 : type)) + THEME_SCRIPT));
        page.append("<body><div id=\"content\">");
        if (type == 2) {
            for (HistoryItem item : PageHtml.getBookmarkStore().listEntries("")) {
                page.append(PageHtml.buildIconItemHtml(item.url, item.getTitle(), item.isFolder() ? "tag" : "bookmark"));
            }
        } else if (type == 3) {
            for (HistoryItem item : PageHtml.getBookmarkStore().getRecent(100)) {
                page.append(PageHtml.buildIconItemHtml(item.url, item.getTitle(), "clock"));
            }
        } else if (type == 4) {
            page.append("<h1>").append(context.getString(R.string.app_name)).append("</h1><p>");
            page.append(TextUtils.htmlEncode(AppUtils.buildAppVersionInfo(context))).append("</p><p>");
            page.append(TextUtils.htmlEncode(AppUtils.getPhoneModel())).append("</p>");
        } else if (type == 5) {
            page.append("<h1>").append(context.getString(R.string.app_name)).append("</h1>");
            for (String address : new String[]{"home", "bookmarks", "history", "log", "about"}) {
                page.append("<p><a href=\"blink://").append(address).append("\">blink://").append(address).append("</a></p>");
            }
        } else {
            // The filter box shows the rows holding what is typed.
            page.append("<div id=\"filter-box\"><input id=\"filter\" oninput=\"var f=this.value;");
            page.append("[].forEach.call(document.querySelectorAll('.box'),function(b){b.style.display=b.textContent.indexOf(f)<0?'none':''})\"></div>");
            if (requests != null) {
                synchronized (requests) {
                    for (ParsedUrl request : requests) {
                        page.append(PageHtml.buildLogItemHtml(request.url, request.getHost(), (request.flags & 1) == 1, UrlUtils.getHost(request.url)));
                    }
                }
            }
        }
        write(new File(context.getFilesDir(), name), page.append("</div></body></html>").toString());
    }

    public static void write(File file, String text) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(text);
        } catch (IOException e) {
            Timber.w(e);
        }
    }

    /**
     * Menu item 1: night mode on or off against the system's. The app's uiMode is switched (and
     * kept for the app by the system from Android 12 on), so MainFrameActivity.onConfigurationChanged
     * sets night_style or day_style as it does when the system setting changes.
     */
    public static void switchNightMode(Activity activity) {
        boolean night = !AppUtils.isNightMode(activity);
        if (Build.VERSION.SDK_INT >= 31) {
            ((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE))
                    .setApplicationNightMode(night ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO);
        }
        Resources res = activity.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (night ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        res.updateConfiguration(config, res.getDisplayMetrics());
        activity.onConfigurationChanged(config);
    }
}
