/*
 * Persists the open tabs and the selected index to one file as a marshalled Android Parcel holding
 * a Bundle. save writes each usable tab under a key tab_N, with N counting only saved tabs, plus
 * the selected index under cur, and deletes the file when nothing is worth saving. load reads the
 * whole file back, orders the tab_N entries by N and rebuilds SavedTab objects. Both methods
 * depend on these key names, so a change to one must be matched in the other.
 */
package app.tabs;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.tabs.model.SavedTab;
import app.tabs.model.UrlProvider;
import app.util.StringUtils;
import timber.log.Timber;

/**
 * 文件存储实现
 */
public class FileTabStore implements TabPersistence {
    public final File file;

    /**
     * A failure to create the parent directory is only logged; save then returns false from its
     * caught IOException.
     */
    public FileTabStore(File file) {
        Objects.requireNonNull(file, "Tabs file can not be null");
        this.file = file;
        File parent = file.getParentFile();
        if (parent == null || !parent.exists() && !parent.mkdirs()) {
            Timber.w("can not make tabs parent file", new Object[0]);
        }
    }

    @Override
    public TabState load() {
        TabState data = new TabState();
        Bundle bundle = null;
        if (file.exists()) {
            try {
                if (file.exists()) {
                    FileInputStream inputStream = new FileInputStream(file);
                    Parcel parcel = Parcel.obtain();
                    try {
                        // The buffer is sized from the file channel, and unmarshall rebuilds the
                        // Parcel from those bytes; setDataPosition(0) rewinds it so readBundle
                        // starts at the beginning.
                        int size = (int) inputStream.getChannel().size();
                        byte[] bytes = new byte[size];
                        inputStream.read(bytes, 0, size);
                        parcel.unmarshall(bytes, 0, size);
                        parcel.setDataPosition(0);
                        Bundle newBundle = parcel.readBundle(Bundle.class.getClassLoader());
                        if (newBundle != null) {
                            newBundle.putAll(newBundle);
                        }
                        bundle = newBundle;
                    } finally {
                        // The Parcel goes back to its pool and the stream is closed even when
                        // reading throws.
                        parcel.recycle();
                        inputStream.close();
                    }
                }
            } catch (IOException | NullPointerException e) {
                // Only I/O errors and null pointers are caught; either leaves bundle null, so an
                // empty TabState comes back.
                Timber.e("Unable to read bundle from storage", new Object[0]);
            }
        }
        // A missing, unreadable or empty file yields a TabState with null tabs and index 0.
        if (bundle != null && !bundle.isEmpty()) {
            int selected = bundle.getInt("cur", 0);
            int[] array = new int[bundle.size()];
            int idx = 0;
            // The array is sized for every key and trimmed to the count found below; keys without
            // a purely numeric suffix, and cur itself, are ignored.
            for (String key : bundle.keySet()) {
                if (key.startsWith("tab_")) {
                    String v = key.substring(4);
                    if (TextUtils.isDigitsOnly(v)) {
                        array[idx++] = Integer.parseInt(v);
                    }
                }
            }
            array = Arrays.copyOf(array, idx);
            // Sorting numerically keeps tab_10 after tab_2, an order the Bundle's key set does not
            // guarantee.
            Arrays.sort(array);
            ArrayList<UrlProvider> tabs = new ArrayList<>();
            for (int i = 0; i < idx; i++) {
                int v = array[i];
                Bundle b = bundle.getBundle(StringUtils.newBuilder("tab_").append(v).toString());
                if (b != null) {
                    SavedTab item = new SavedTab(b);
                    tabs.add(item);
                } else if (selected >= i) {
                    --selected;
                }
            }
            data.tabs = tabs;
            // Clamps the stored index into the list, e.g. cur 5 with three tabs becomes 2 and a
            // negative cur becomes 0.
            data.selectedIndex = Math.min(tabs.size() - 1, Math.max(selected, 0));
        }
        return data;
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean save(TabState data) {
        // Saving null or an empty state removes the file, so a later exists() reports no saved
        // tabs.
        if (data == null || data.isEmpty()) {
            return deleteFile();
        }
        List<UrlProvider> tabs = data.tabs;
        Bundle bundle = new Bundle();
        int selected = data.selectedIndex;
        int idx = 0;
        for (UrlProvider tab : tabs) {
            Bundle b = null;
            // A SavedTab keeps its own state Bundle; any other tab is stored as a Bundle holding
            // only its URL under the key URL, and a tab with no URL is skipped.
            if (tab != null) {
                if (tab instanceof SavedTab) {
                    b = ((SavedTab) tab).state;
                } else {
                    String url = tab.getUrl();
                    if (url != null && !url.isEmpty()) {
                        b = StringUtils.bundleOf("URL", url);
                    }
                }
            }
            // Skipped tabs use no index, and each one at or before the selected position shifts it
            // down, e.g. tabs [A, null, C] with 2 selected are written as tab_0 = A and tab_1 = C
            // with cur 1, still pointing at C.
            if (b != null) {
                bundle.putBundle("tab_" + idx, b);
                ++idx;
            } else if (selected >= idx) {
                --selected;
            }
        }
        // When every tab was skipped, the file is deleted instead of an empty bundle being
        // written.
        if (idx == 0) {
            return deleteFile();
        }
        bundle.putInt("cur", Math.min(idx - 1, Math.max(0, selected)));
        boolean success = false;
        try {
            // Opening the stream truncates any previous file; success becomes true only when
            // writing, flushing and closing all finish without an IOException.
            FileOutputStream outputStream = new FileOutputStream(file);
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeBundle(bundle);
                outputStream.write(parcel.marshall());
                outputStream.flush();
            } finally {
                parcel.recycle();
                outputStream.close();
            }
            success = true;
        } catch (final IOException e) {
            Timber.e(e);
        }
        return success;
    }

    /**
     * A missing file counts as success; otherwise the result is whether delete worked, with false
     * when it throws.
     */
    public boolean deleteFile() {
        if (file.exists()) {
            try {
                return file.delete();
            } catch (final Exception e) {
                Timber.w(e);
            }
            return false;
        } else {
            return true;
        }
    }
}
