package app.util2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.di.AppComponent;
import app.dialog.DialogBuilder;
import app.settings.db.SettingsData;
import app.ui.util.UiUtils;
import app.util.AppUtils;
import download.store.model.DownloadTask;
import io.reactivex.rxjava3.schedulers.Schedulers;
import pridelin.blink.BrowserApplication;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;
import timber.log.Timber;

/**
 * The app's shared static helpers: folders under the files dir, Uri and file streams, share and
 * view intents, user agents, internal blink:// URLs and background runs.
 */
public final class BrowserUtils {
    /** FileProvider authority declared in the manifest. */
    public static final String PROVIDER_AUTHORITY = "pridelin.blink.provider";
    /** Scheme of the browser's own links, e.g. blink://blocker?jump=URL on the block page. */
    public static final String INTERNAL_SCHEME = "blink://";

    public static final String IPHONE_USER_AGENT = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1";
    public static final String IPAD_USER_AGENT = "Mozilla/5.0 (iPad; CPU OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1";

    // ---- background and UI runs

    /** Runs on RxJava's io scheduler, as the app's other background work does. */
    public static void runInBackground(Runnable task) {
        Schedulers.io().scheduleDirect(task);
    }

    public static void execute(Runnable task) {
        runInBackground(task);
    }

    /** Posts to the UI thread; dropped when the activity is gone or finishing. */
    public static void runIfAlive(Activity activity, Runnable task) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(task);
        }
    }

    /** Posts to the fragment's activity; dropped when the fragment is no longer added. */
    public static void runOnFragmentUi(Fragment fragment, Runnable task) {
        if (fragment != null && fragment.isAdded()) {
            runIfAlive(fragment.getActivity(), task);
        }
    }

    // ---- folders and files

    /** files/NAME, created when missing; null when it can't be made. */
    public static String getFilesSubdir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        return ensureDirectory(dir.getAbsolutePath()) ? dir.getAbsolutePath() : null;
    }

    public static String getOfflinePath(Context context) {
        return getFilesSubdir(context, "offline");
    }

    /** The user's own ad-block rules, one per line. */
    public static String getFilterPath(Context context) {
        return getFilterFilePath(context, "custom.txt");
    }

    public static String getCustomFiltersPath(Context context) {
        return getFilterPath(context);
    }

    /** The subscription list; each list's rules sit beside it (AppUtils.newTempFilePath). */
    public static String getSubscriptionPath(Context context) {
        return getFilterFilePath(context, "subscriptions.txt");
    }

    public static String getSubscribedPath(Context context) {
        return getSubscriptionPath(context);
    }

    public static String getFilterFilePath(Context context, String name) {
        return new File(getFilesSubdir(context, "filters"), name).getAbsolutePath();
    }

    /** A public storage folder, or a file in it when name is given. */
    public static String buildStoragePath(String directory, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        return name == null ? dir.getAbsolutePath() : new File(dir, name).getAbsolutePath();
    }

    /** True when path is a folder, making it (and replacing a file in its place) if needed. */
    public static boolean ensureDirectory(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        if (dir.isFile() && !dir.delete()) {
            return false;
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFileAtPath(String path) {
        return path != null && !path.isEmpty() && deleteRecursively(new File(path));
    }

    public static boolean writeStringToFile(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Timber.w(e);
            return false;
        }
    }

    /** Adds dir/name as the entry "name"; false when it is no readable file. */
    public static boolean addToZip(String dir, String name, ZipOutputStream zip) throws IOException {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return false;
        }
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, zip);
        }
        zip.closeEntry();
        return true;
    }

    public static String truncateString(String text, int maxLength) {
        return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    /**
     * dir/name+extension with the characters a file name can't hold replaced; when taken,
     * "name(1)", "name(2)"... are tried in turn.
     */
    public static String uniqueFilePath(String dir, String name, String extension) {
        String base = truncateString(name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_"), 120);
        String ext = extension == null ? "" : extension;
        File file = new File(dir, base + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
        }
        return file.getAbsolutePath();
    }

    /** Unpacks a picked picture into the two cropped backgrounds the design pages use. */
    public static void createBackgroundImages(Context context, String path) {
        String dir = getFilesSubdir(context, "content");
        int width = UiUtils.getScreenWidth(context);
        int height = UiUtils.getScreenHeight(context);
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        saveCroppedJpeg(path, new File(dir, "background-portrait.jpeg"), shortSide, longSide);
        saveCroppedJpeg(path, new File(dir, "background-landscape.jpeg"), longSide, shortSide);
    }

    private static void saveCroppedJpeg(String source, File target, int width, int height) {
        Bitmap bitmap = AppUtils.decodeSampledBitmap(source, width, height);
        if (bitmap == null) {
            return;
        }
        Bitmap cropped = AppUtils.centerCropBitmap(bitmap, width, height);
        try (OutputStream out = new FileOutputStream(target)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Timber.w(e);
        }
    }

    public static void clearAllCaches(Context context) {
        File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    public static void clearCookies() {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(null);
        manager.flush();
    }

    // ---- Uris and streams

    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isContentUri(String uri) {
        return uri != null && uri.startsWith("content://");
    }

    public static InputStream openUriStream(Context context, Uri uri) {
        try {
            return isFileUri(uri) ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            Timber.w(e);
            return null;
        }
    }

    /** Null when the Uri can't be written. */
    public static OutputStream openUriOutputStream(Context context, Uri uri) {
        try {
            return isFileUri(uri) ? new FileOutputStream(uri.getPath()) : context.getContentResolver().openOutputStream(uri);
        } catch (Exception e) {
            Timber.w(e);
            return null;
        }
    }

    public static OutputStream openOutputStream(Context context, Uri uri) {
        return openUriOutputStream(context, uri);
    }

    public static String getDisplayName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (isFileUri(uri)) {
            return uri.getLastPathSegment();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Timber.w(e);
        }
        return uri.getLastPathSegment();
    }

    public static String getFileName(Context context, Uri uri) {
        return getDisplayName(context, uri);
    }

    public static boolean uriExists(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if (isFileUri(uri)) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean fileExists(Context context, Uri uri) {
        return uriExists(context, uri);
    }

    public static boolean deleteUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if (isFileUri(uri)) {
            return uri.getPath() != null && new File(uri.getPath()).delete();
        }
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
            }
            return context.getContentResolver().delete(uri, null, null) > 0;
        } catch (Exception e) {
            Timber.w(e);
            return false;
        }
    }

    /**
     * A new empty file for NAME in a download folder, under a free name. The folder is a document
     * tree (content://...), an absolute path, or a folder relative to the shared storage
     * ("Download"), which from Android 10 goes through MediaStore.
     */
    public static Uri createDownloadUri(Context context, String directory, String name, String mimeType) {
        if (directory == null || name == null || name.isEmpty()) {
            return null;
        }
        String mime = mimeType == null || mimeType.isEmpty() ? "application/octet-stream" : mimeType;
        try {
            if (isContentUri(directory)) {
                Uri tree = Uri.parse(directory);
                Uri parent = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
                return DocumentsContract.createDocument(context.getContentResolver(), parent, mime, name);
            }
            if (!directory.startsWith(File.separator) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    return uri;
                }
            }
            String dir = directory.startsWith(File.separator) ? directory
                    : new File(Environment.getExternalStorageDirectory(), directory).getAbsolutePath();
            if (!ensureDirectory(dir)) {
                return null;
            }
            int dot = name.lastIndexOf('.');
            File file = new File(dot > 0 ? uniqueFilePath(dir, name.substring(0, dot), name.substring(dot))
                    : uniqueFilePath(dir, name, ""));
            return file.createNewFile() ? Uri.fromFile(file) : null;
        } catch (Exception e) {
            Timber.w(e);
            return null;
        }
    }

    public static Uri createFileUri(Context context, String directory, String name, String mimeType) {
        return createDownloadUri(context, directory, name, mimeType);
    }

    /** Moves the content of from to to; false (and from kept) on failure. */
    public static boolean renameUri(Context context, Uri from, Uri to) {
        if (from == null || to == null) {
            return false;
        }
        if (isFileUri(from) && isFileUri(to) && new File(from.getPath()).renameTo(new File(to.getPath()))) {
            return true;
        }
        try (InputStream in = openUriStream(context, from); OutputStream out = openUriOutputStream(context, to)) {
            if (in == null || out == null) {
                return false;
            }
            copy(in, out);
        } catch (IOException e) {
            Timber.w(e);
            return false;
        }
        deleteUri(context, from);
        return true;
    }

    /** Copies the Uri into file and gives the file's path, null on failure. */
    public static String copyUriToFile(Context context, Uri uri, File file) {
        try (InputStream in = openUriStream(context, uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Timber.w(e);
            return null;
        }
    }

    /** Keeps a content:// page as a file under files/content, so the WebView can load it. */
    public static String saveContentUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        String name = getDisplayName(context, uri);
        if (name == null || name.isEmpty()) {
            name = "content.html";
        }
        int dot = name.lastIndexOf('.');
        String path = dot > 0 ? uniqueFilePath(getFilesSubdir(context, "content"), name.substring(0, dot), name.substring(dot))
                : uniqueFilePath(getFilesSubdir(context, "content"), name, "");
        return copyUriToFile(context, uri, new File(path));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** A file Uri is shared through the app's FileProvider. */
    private static Uri toShareableUri(Context context, Uri uri) {
        return isFileUri(uri) ? FileProvider.getUriForFile(context, PROVIDER_AUTHORITY, new File(uri.getPath())) : uri;
    }

    // ---- intents

    /** A file: URI is handed on through the FileProvider, as Android 7 and later refuse file: URIs in intents. */
    public static Intent createViewIntent(DownloadTask task) {
        Context context = ((AppComponent) BrowserApplication.component).contextProvider.get();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(toShareableUri(context, task.fileUri), task.mimeType == null || task.mimeType.isEmpty() ? "*/*" : task.mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** False when there is no file to share. */
    public static boolean shareFile(Context context, Uri uri, String mimeType) {
        if (!uriExists(context, uri)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType == null || mimeType.isEmpty() ? "*/*" : mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, toShareableUri(context, uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            Timber.w(e);
            return false;
        }
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /** Opens url in this browser. */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, MainFrameActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Pins a home-screen shortcut that opens url in the browser. */
    public static void subscribeSite(Context context, String url) {
        if (url == null || url.isEmpty() || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, MainFrameActivity.class);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "sc_" + url.hashCode())
                .setShortLabel(url)
                .setIcon(IconCompat.createWithBitmap(LocaleIconUtils.createIconBitmap(context, url, null)))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }

    public static void showConfirmDialog(Context context, String title, Runnable onConfirm) {
        DialogBuilder dialog = DialogBuilder.create(context);
        dialog.params.title = title;
        dialog.setPositiveButton(android.R.string.ok, (view, result) -> onConfirm.run());
        dialog.setNegativeButtonListener(android.R.string.cancel, null);
        dialog.show();
    }

    /** As showConfirmDialog, asking whether to delete. */
    public static void showDeleteConfirm(Context context, String title, Runnable onConfirm) {
        DialogBuilder dialog = DialogBuilder.create(context);
        dialog.params.title = title;
        dialog.setMessage(R.string.s);
        dialog.setPositiveButton(android.R.string.ok, (view, result) -> onConfirm.run());
        dialog.setNegativeButtonListener(android.R.string.cancel, null);
        dialog.show();
    }

    // ---- text

    public static String md5(String text) {
        return AppUtils.md5Hex(text);
    }

    public static String md5Hex(String text) {
        return AppUtils.md5Hex(text);
    }

    /** Spaces become %20, not "+", so that Uri.decode (FolderPickerDialogFragment) reads folder names back too. */
    public static String urlEncode(String text) {
        try {
            return Uri.encode(text);
        } catch (Exception e) {
            return text;
        }
    }

    public static String urlDecode(String text) {
        return AppUtils.urlDecodeSafe(text);
    }

    /** For an href attribute: the characters that would end or break it are escaped. */
    public static String formatUrl(String url) {
        return url == null ? "" : url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The URL and the same URL with the trailing slash added or removed. */
    public static String[] buildUrlVariants(String url) {
        String other = url.endsWith("/") ? url.substring(0, url.length() - 1) : url + "/";
        return other.isEmpty() ? new String[]{url} : new String[]{url, other};
    }

    /** "(?,?,?)" for an IN clause of count values. */
    public static String buildPlaceholders(int count) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(')').toString();
    }

    /** Stored script code is Base64 text; "" when it isn't. */
    public static String base64Decode(String text) {
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The "// @name" of a user script's header, "" when there is none. */
    public static String parseScriptName(String code) {
        if (code == null) {
            return "";
        }
        for (String line : code.split("\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("//")) {
                trimmed = trimmed.substring(2).trim();
                if (trimmed.startsWith("@name ") || trimmed.startsWith("@name\t")) {
                    return trimmed.substring(5).trim();
                }
            }
            if (trimmed.contains("==/UserScript==")) {
                break;
            }
        }
        return "";
    }

    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f %s", value, units[unit]);
    }

    // ---- internal URLs

    public static boolean isBrowserUrl(String url) {
        return url != null && url.regionMatches(true, 0, INTERNAL_SCHEME, 0, INTERNAL_SCHEME.length());
    }

    /**
     * blink://NAME?key=value as (page type, value). NAME is one of the built-in pages with the
     * types of PageHtml.getPageType (home 1, bookmark 2, history 3, about 4, catalog 5, log 6,
     * save 7, res 10, folder 11, game 12), or "blocker" (0), whose jump value is the blocked URL
     * to open anyway; -1 for others. The value is that of the first query parameter, or null.
     */
    public static Pair<Integer, String> parseInternalUrl(String url) {
        Uri uri = Uri.parse(url);
        String name = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        String[] names = {"blocker", "home", "bookmark", "history", "about", "catalog", "log", "save", "", "", "res", "folder", "game"};
        int type = -1;
        for (int i = 0; i < names.length; i++) {
            if (!names[i].isEmpty() && (names[i].equals(name) || (names[i] + "s").equals(name))) {
                type = i;
            }
        }
        String value = null;
        String query = uri.getEncodedQuery();
        if (query != null && !query.isEmpty()) {
            String first = query.split("&")[0];
            int eq = first.indexOf('=');
            value = Uri.decode(eq < 0 ? first : first.substring(eq + 1));
        }
        return new Pair<>(type, value);
    }

    // ---- network and user agents

    /** 0 no network, 1 Wi-Fi or another unmetered link, 2 mobile data. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
    }

    /**
     * The built-in agents: -1 the WebView's own, -2 desktop, -3 iPhone, -4 iPad (titles from
     * R.array.o). Ids above 0 are the user's rows (settings type 1); -999 is a typed one.
     */
    public static List<SettingsData> getDefaultUserAgents(Context context) {
        String[] titles = context.getResources().getStringArray(R.array.o);
        String[] agents = {null, null, IPHONE_USER_AGENT, IPAD_USER_AGENT};
        List<SettingsData> list = new ArrayList<>();
        for (int i = 0; i < titles.length && i < agents.length; i++) {
            list.add(new SettingsData(-1 - i, titles[i], agents[i], 1));
        }
        return list;
    }

    /** The built-in agents, then the user's. */
    public static List<SettingsData> getUserAgents(Context context) {
        List<SettingsData> list = getDefaultUserAgents(context);
        list.addAll(((AppComponent) BrowserApplication.component).settingsDaoProvider.get().getByType(1));
        return list;
    }

    /** The user's own agents, whose text is kept with the chosen id. */
    public static boolean isSpecialAgentId(int id) {
        return id > 0;
    }

    /**
     * The agent string for a page: the built-in one of ruleId, else userAgent (the site's or the
     * app's; null leaves the WebView's own), with the tab's suffix.
     */
    public static String buildUserAgent(int ruleId, String userAgent, String suffix, boolean darkPage) {
        String agent = userAgent;
        if (ruleId == -2 && agent != null) {
            // the desktop form of the mobile agent
            agent = agent.replaceFirst("\\(Linux; Android[^)]*\\)", "(X11; Linux x86_64)").replace(" Mobile", "");
        } else if (ruleId == -3) {
            agent = IPHONE_USER_AGENT;
        } else if (ruleId == -4) {
            agent = IPAD_USER_AGENT;
        }
        if (agent == null || TextUtils.isEmpty(suffix)) {
            return agent;
        }
        return agent + " " + suffix.trim();
    }

    /**
     * The backup sections, each written and read by its codec under its key. includeHidden adds
     * the sync account to the settings section; the custom ad rules go whatever their size (-1).
     */
    public static java.util.List<app.backup.codec.BackupCodec> getBackupCodecs(app.settings.store.SettingsAccessor settings,
            app.history.HistoryRepository store, app.filter.FilterController filters, app.script.ScriptManager session,
            boolean includeHidden) {
        // settings go before kvdata, whose import makes the imported active row the active id
        return java.util.Arrays.asList(new app.backup.codec.SettingsBackup(settings, includeHidden),
                new app.backup.codec.BookmarkBackup(store), new app.backup.codec.FavoriteBackup(store),
                new app.backup.codec.ConfBackup(store), new app.backup.codec.KvDataBackup(store, settings),
                new app.backup.codec.AdRuleBackup(filters, -1),
                new app.backup.codec.ScriptBackup(session.dataStore, false));
    }

    /** Every section's text under its key: the settings export file and the sync upload. */
    public static java.util.Map<String, String> buildParamMap(app.settings.store.SettingsAccessor settings,
            app.history.HistoryRepository store, app.filter.FilterController filters, app.script.ScriptManager session,
            boolean includeHidden) {
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        for (app.backup.codec.BackupCodec codec : getBackupCodecs(settings, store, filters, session, includeHidden)) {
            map.put(codec.getKey(), codec.export());
        }
        return map;
    }

    /**
     * Imports each section the JSON text holds (a null one, a section that had nothing to export,
     * is skipped); true when the text is such an object and some section was imported.
     */
    public static boolean applyJsonSettings(app.settings.store.SettingsAccessor settings, app.history.HistoryRepository store,
            app.filter.FilterController filters, app.script.ScriptManager session, String text) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(text);
            boolean imported = false;
            for (app.backup.codec.BackupCodec codec : getBackupCodecs(settings, store, filters, session, true)) {
                if (!json.isNull(codec.getKey())) {
                    imported |= codec.importData(json.getString(codec.getKey()));
                }
            }
            return imported;
        } catch (org.json.JSONException e) {
            return false;
        }
    }
}
