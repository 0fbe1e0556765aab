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

import app.config.HistoryItem;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.util.AppUtils;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import pridelin.blink.R;
import timber.log.Timber;

/**
 * Writes the local homepage (homepage.html with its homepage.css, in the files directory where
 * PageHtml.getPageType finds them) and gives the homepage URL. MainFrameActivity runs handle()
 * when DefaultFlags 1 (favorites changed) or 4 (settings changed) ask for a rewrite; HomeFragment
 * loads the URL that loadHomepageUrl gives.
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

    /** Rewrites the homepage and its style from the favorites and settings, then clears the flags. */
    public static void handle(Context context) {
        write(new File(context.getFilesDir(), HOMEPAGE_STYLE), PageHtml.buildPageStyle(context, 1));
        write(new File(context.getFilesDir(), HOMEPAGE), buildHomepage(context));
        DefaultFlags.getInstance().setFlag(1, false);
        DefaultFlags.getInstance().setFlag(4, false);
    }

    /**
     * The homepage URL: the local homepage for an empty home page setting or its about:home and
     * about:links aliases (written first when missing), else the URL the setting holds.
     */
    public static Observable<String> loadHomepageUrl(Context context) {
        final Context app = context.getApplicationContext();
        final String home = PageHtml.getSettings().getHomePage();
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
     * missing or asked for) for an empty setting and its about:home and about:links aliases, else
     * the setting itself.
     */
    public static String resolveHomeUrl(Context context, String home) {
        if (!TextUtils.isEmpty(home) && !"about:home".equals(home) && !"about:links".equals(home)) {
            return home;
        }
        return combine(new Target(context.getFilesDir()), new ResourceCallable(context, HOMEPAGE, null).call());
    }

    /** The file URL of the page named key in the target folder. */
    public static String combine(Target target, String key) {
        return "file://" + target.directory.getPath() + "/" + key;
    }

    /** One row per favorite in the order the user gave them, or a hint while there are none. */
    public static String buildHomepage(Context context) {
        StringBuilder page = new StringBuilder(PageHtml.buildHtmlDocument(context.getString(R.string.app_name),
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + HOMEPAGE_STYLE + "\">"));
        page.append("<body><div id=\"content\">");
        List<HistoryItem> favorites = PageHtml.getBookmarkStore().getAllFavorites();
        if (favorites == null || favorites.isEmpty()) {
            page.append(PageHtml.buildHintHtml(context.getString(R.string.homepage_empty)));
        } else {
            for (HistoryItem item : favorites) {
                page.append(PageHtml.buildIconItemHtml(item.url, item.title == null ? item.url : item.title, null));
            }
        }
        return page.append("</div></body></html>").toString();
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
