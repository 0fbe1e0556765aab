/*
 * Wraps a call to BrowserUtils.createBackgroundImages for a picked image path, so that
 * BitmapLoadHandler can hand the work to BrowserUtils.execute.
 */
package app.design.editor;

import app.util2.BrowserUtils;


public class BackgroundImagesRunnable implements Runnable {

    public final BackgroundFragment fragment;

    public final String path;

    public BackgroundImagesRunnable(BackgroundFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public final void run() {
        BrowserUtils.createBackgroundImages(fragment.requireContext(), path);
    }
}
