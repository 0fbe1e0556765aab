/*
 * Clears browser data chosen in a multi-choice dialog. onResult packs the selected indices into a
 * bitmask, where index i sets bit i. It runs one clearing step for each set bit and shows a
 * message when any of the five low bits is set. It then saves the mask in settings. Bit 0 clears
 * the disk cache, the WebView caches and folders, and script resource files that no pattern refers
 * to. Bits 1 to 4 clear form data, cookies, web storage, and a web data task. clearOnExit uses the
 * same bit meanings with a given Context, but for bit 0 it makes only the general cache call, and
 * it runs the web data task on the calling thread.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

import app.browser.cache.DiskCache;
import app.util2.BrowserUtils;
import app.util2.ClearWebDataTask;
import app.settings.store.DefaultFlags;
import app.browser2.SessionHolder;
import pridelin.blink.R;
import lib.core.data.script.ScriptDatabase;
import lib.core.data.script.ScriptDbHelper;
import app.script.model.ScriptPattern;
import app.dialog.DialogBuilder;
import app.util.AppUtils;

import timber.log.Timber;

public class ClearDataListener implements DialogBuilder.ResultCallback {
    public final GeneralSettingsPresenter host;

    public ClearDataListener(GeneralSettingsPresenter host) {
        this.host = host;
    }

    @Override
    public final void onResult(View view, DialogBuilder.Result result) {
        final GeneralSettingsPresenter host = this.host;
        // The mask is saved at the end even when nothing is selected; in that case 0 is stored and
        // no data is touched.
        int value = 0;
        if (result.selected != null && result.selected.length > 0) {
            for (int index : result.selected) {
                value += 1 << index;
            }

            // Bit 0 (value 1): the shared disk cache's in-memory index and byte total are reset,
            // and then each file directly in its directory is deleted. listFiles returns null when
            // the directory cannot be read, and then deletion is skipped.
            if (0 != (1 & value)) {
                final DiskCache.Store cache = AppUtils.sharedCache.store;
                cache.lastModified.clear();
                cache.totalBytes.set(0L);
                final File[] cacheFiles = cache.directory.listFiles();
                if (cacheFiles != null) {
                    for (File file : cacheFiles) {
                        file.delete();
                    }
                }
                BrowserUtils.clearAllCaches(host.getContext());

                final Context context = host.getContext();
                File dir;
                // Context.getDataDir exists from API 24 (N); older releases read the data
                // directory path from ApplicationInfo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    dir = context.getDataDir();
                else dir = new File(context.getApplicationInfo().dataDir);
                if (dir != null && dir.exists()) {
                    // These paths are relative to the app data directory, and each one is logged
                    // and then passed to deleteRecursively.
                    final String[] paths = new String[]{
                            "app_webview/Default/Service Worker/CacheStorage",
                            "app_webview/Default/Service Worker/ScriptCache",
                            "app_webview/Default/GPUCache",
                            "app_webview/BrowserMetrics"};
                    for (String path : paths) {
                        final File targetDir = new File(dir, path);
                        Timber.d("try to delete file: %s", targetDir.getAbsolutePath());
                        BrowserUtils.deleteRecursively(targetDir);
                    }
                }

                host.getSettings().onCacheCleared();

                // remove cached files no longer referenced by any script
                final ScriptDatabase db =
                        SessionHolder.getSession().dataStore;
                // Collects each file name a script pattern still refers to: every entry of
                // requires, plus the second element of each resources entry; resource entries
                // shorter than two are skipped.
                final HashSet<String> names = new HashSet<>();
                for (ScriptPattern pattern : db.patternList.patterns) {
                    final String[] requires = pattern.requires;
                    if (requires != null) {
                        Collections.addAll(names, requires);
                    }
                    final String[][] resources = pattern.resources;
                    if (resources != null) {
                        for (String[] resource : resources) {
                            if (resource.length > 1) {
                                names.add(resource[1]);
                            }
                        }
                    }
                }
                final ScriptDbHelper storage = db.helper;
                final String dirPath = storage.resourceDir;
                if (dirPath != null && !dirPath.isEmpty()) {
                    final File resourceDir = new File(storage.resourceDir);
                    // When no pattern refers to any file, the whole resource directory is removed
                    // and recreated empty.
                    if (names.isEmpty()) {
                        BrowserUtils.deleteRecursively(resourceDir);
                        resourceDir.mkdirs();
                    } else {
                        // Files are stored under md5Hex of their name, so names are compared after
                        // the same mapping.
                        final HashSet<String> hashes = new HashSet<>();
                        for (String name : names) {
                            hashes.add(AppUtils.md5Hex(name));
                        }
                        final File[] files = resourceDir.listFiles();
                        if (files != null && files.length != 0) {
                            for (File file : files) {
                                // Any entry, file or directory, whose name is not among the hashes
                                // is deleted. For example, a file named md5Hex of a required name
                                // is kept.
                                if (!hashes.contains(file.getName())) {
                                    BrowserUtils.deleteRecursively(file);
                                }
                            }
                        }
                    }
                }
            }

            // Bit 1 (value 2) clears saved WebView form data.
            if (0 != (2 & value)) {
                WebViewDatabase.getInstance(host.getContext())
                        .clearFormData();
            }

            // Bit 2 (value 4) clears cookies and then sets DefaultFlags flag 16 to true.
            if (0 != (4 & value)) {
                host.getContext();
                BrowserUtils.clearCookies();
                DefaultFlags.getInstance()
                        .setFlag(16, true);
            }

            // Bit 3 (value 8) deletes all Web Storage data.
            if (0 != (8 & value)) {
                WebStorage.getInstance()
                        .deleteAllData();
            }

            // Bit 4 (value 0x10) hands ClearWebDataTask to runInBackground, so it does not run on
            // this thread.
            if (0 != (0x10 & value)) {
                BrowserUtils.runInBackground(
                        new ClearWebDataTask(host.getContext()));
            }

            // 0x1f covers bits 0 to 4, so the message shows once if any handled bit is set. A bit
            // from index 5 or higher clears nothing and shows no message.
            if (0 != (0x1f & value)) {
                final String message = host.getContext().getResources()
                        .getString(R.string.dd);
                AppUtils.showDialogOnUiThread(host.getContext(), message, null, null);
            }
        }
        // The saved mask keeps every selected bit, including bits that no step handles.
        host.getSettings().setClearDataFlags(value);
    }

    /**
     * Clear data on exit (settings item 18, ApplyFlagsClickListener's mask): the same bits as the
     * dialog above, run when the app is closed from its menu (BrowserFragment, item 21).
     */
    public static void clearOnExit(Context context, int value) {
        // Bit 0 here makes only the clearAllCaches call. The disk cache store, the WebView folders
        // and the script resources are left as they are.
        if (0 != (1 & value)) {
            BrowserUtils.clearAllCaches(context);
        }
        if (0 != (2 & value)) {
            WebViewDatabase.getInstance(context).clearFormData();
        }
        if (0 != (4 & value)) {
            BrowserUtils.clearCookies();
        }
        if (0 != (8 & value)) {
            WebStorage.getInstance().deleteAllData();
        }
        if (0 != (0x10 & value)) {
            // The task runs directly on the calling thread.
            new ClearWebDataTask(context).run();
        }
    }
}
