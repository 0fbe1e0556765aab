/*
 * Main-thread consumer of the path that ResolveFileTask produces for a picked image. It decodes
 * the file at reduced size, both to check that it is an image and to read its corner color. On
 * success it stores the path and color and starts building the background images; on failure it
 * resets the background to defaults. Either way it then triggers a reload, selects adapter
 * position 1 (success) or 0 (failure), rebuilds the options and puts the options adapter back in
 * the RecyclerView.
 */
package app.design.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.store.DefaultFlags;
import app.settings.store.FlagSet;
import app.util2.BrowserUtils;

import io.reactivex.rxjava3.functions.Consumer;

import pridelin.widget.LinearLayoutPagerManager;

public class BitmapLoadHandler implements Consumer {

    public final BackgroundFragment fragment;

    public BitmapLoadHandler(BackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) {
        String path = (String) o;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 decodes at 1/8 width and height, so 1/64 of the pixels; that is
        // enough to confirm the file decodes and to read pixel (0,0).
        options.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int i = 0;
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            int color = bitmap.getPixel(0, 0);
            // a transparent corner pixel falls back to black
            fragment.prefs.setBackgroundColor(color == 0 ? -16777216 : color);
            fragment.prefs.setBackgroundPath(path);
            fragment.settings.setHidden(false);
            fragment.viewModel.saveBackground(fragment.settings, false);
            BrowserUtils.execute(new BackgroundImagesRunnable(fragment, path));
            i = 1;
        } else {
            // Failure stores a null path and color -1, so onViewCreated then shows the pick item.
            fragment.prefs.setBackgroundColor(-1);
            fragment.prefs.setBackgroundPath(null);
            fragment.settings.setHidden(false);
            fragment.settings.setBackgroundOpacity(0);
            fragment.viewModel.saveBackground(fragment.settings, false);
        }
        FlagSet flags = DefaultFlags.getInstance();
        flags.setFlag(1, true);
        flags.setFlag(4, true);
        fragment.viewModel.requestReload();
        fragment.viewModel.markChanged();
        fragment.imageAdapter.selectItem(i);
        fragment.refreshOptions();
        // Restores 5 items per page, the value OptionsFragment gives the options list, in case
        // updateSpanCount changed it for the color list.
        if (fragment.adapter != null) {
            RecyclerView list = fragment.recyclerView;
            if (list != null && list.getLayoutManager() != null) {
                LinearLayoutPagerManager layoutManager = (LinearLayoutPagerManager) fragment.recyclerView.getLayoutManager();
                if (5 != layoutManager.itemsPerPage) {
                    layoutManager.itemsPerPage = 5;
                    layoutManager.requestLayout();
                }
                fragment.recyclerView.setAdapter(fragment.adapter);
            }
        }
    }
}
