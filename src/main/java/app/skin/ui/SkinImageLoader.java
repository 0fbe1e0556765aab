/*
 * Applies the selected skin's PNG images to a view tree and tracks which skin folder is active.
 * getInstance creates one shared loader lazily and points it at the skin saved in settings.
 * setSkin later repoints it when the user picks another skin. applySkin walks a view hierarchy and
 * resolves each tagged ImageView through pathFor and loadDrawable against the given folder path.
 */
package app.skin.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.LruCache;

import android.content.Context;

import app.di.AppComponent;
import app.net.PageHtml;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import pridelin.blink.BrowserApplication;

import java.io.File;

public class SkinImageLoader {
    public static SkinImageLoader instance;
    /**
     * Cache of up to 32 entries by the LruCache default sizing; it is emptied whenever setSkin
     * runs.
     */
    public final LruCache<String, Drawable> drawableCache;
    public String skinPath;
    
    public SkinImageLoader() {
        super();
        this.skinPath = null;
        this.drawableCache = new LruCache<>(32);
    }
    
    /**
     * Returns null for a null or empty path or when decoding fails, so callers must keep the
     * view's existing image in that case; the bitmap is decoded with a requested size of 96 by 96.
     */
    public static Drawable loadDrawable(final String s) {
        if (s != null && !s.isEmpty()) {
            final Bitmap decodeSampledBitmap = AppUtils.decodeSampledBitmap(s, 96, 96);
            if (decodeSampledBitmap != null) {
                return new BitmapDrawable(null, decodeSampledBitmap);
            }
        }
        return null;
    }
    
    public static SkinImageLoader getInstance() {
        if (SkinImageLoader.instance == null) {
            SkinImageLoader.instance = new SkinImageLoader();
            // The skin chosen in SkinListFragment applies from the first use on.
            SkinImageLoader.instance.setSkin(((AppComponent) BrowserApplication.component).contextProvider.get(), PageHtml.getSettings().getSkin());
        }
        return SkinImageLoader.instance;
    }
    
    /**
     * Joins folder, separator, name and a .png suffix, e.g. folder "/skins/dark" and name "back"
     * give "/skins/dark/back.png"; any null or empty part yields null.
     */
    public final String pathFor(final String skinPath, final String imageName) {
        if (skinPath == null || skinPath.isEmpty() || imageName == null || imageName.isEmpty()) {
            return null;
        }
        return new StringBuilder().append(skinPath).append(File.separator).append(imageName).append(".png").toString();
    }
    
    /**
     * Walks depth first: an ImageView is themed from its tag, a ViewGroup recurses into each
     * child, and every other view is left alone; an empty or null skinPath does nothing.
     */
    public final void applySkin(final View view, final String skinPath) {
        if (view == null || view.getContext() == null || skinPath == null) {
            return;
        }
        if (skinPath.isEmpty()) {
            return;
        }
        if (view instanceof ImageView) {
            // the view's String tag names the image file inside the skin folder
            final Object tag = view.getTag();
            Drawable loadDrawable;
            if (tag instanceof String) {
                final String tagText = (String)tag;
                String imageName;
                if (tagText == null || tagText.isEmpty()) {
                    imageName = null;
                }
                else {
                    imageName = tagText;
                }
                loadDrawable = loadDrawable(this.pathFor(skinPath, imageName));
            }
            else {
                loadDrawable = null;
            }
            // The image is replaced only when a drawable loaded, so a missing PNG leaves the
            // layout's default image in place.
            if (loadDrawable != null) {
                final ImageView realImageView = (ImageView)view;
                realImageView.setImageDrawable(loadDrawable);
            }
        }
        else if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup)view;
            for (int childCount = viewGroup.getChildCount(), i = 0; i < childCount; ++i) {
                this.applySkin(viewGroup.getChildAt(i), skinPath);
            }
        }
    }

    /**
     * Points skinPath at the folder of the named skin under files/skins, where SkinUnzipTask
     * unpacks it; an empty name is no skin. Images of the former skin are dropped.
     */
    public void setSkin(final Context context, final String name) {
        // A null or empty name clears skinPath, so later pathFor calls return null and applySkin
        // does nothing.
        this.skinPath = name == null || name.isEmpty() ? null : new File(BrowserUtils.getFilesSubdir(context, "skins"), name).getAbsolutePath();
        this.drawableCache.evictAll();
    }
}
