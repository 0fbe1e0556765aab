/*
 * Operations TabManager and the UI need from one tab: navigation, loading, state and thumbnail
 * saving, and a lifecycle in which pause, restore, resume and clear run as it loses focus, gains
 * it or closes. getTabId gives the identity TabManager.indexOfId searches for.
 */
package app.tabs.model;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Bundle;

import app.browser.tab.BrowserWebView;

public interface Tab {

    void recordCurrentPage();

    boolean isLoading();

    void reload();

    Bundle saveState();

    Bitmap captureThumbnail(String url);

    void setThumbnail(Bitmap thumbnail);

    void resumeTimers();

    void pause();

    String getTitle();

    void stop();

    void clear();

    void preload(int index);

    void restore();

    void goBack();

    SslCertificate getCertificate();

    boolean canGoBack();

    void markThumbnailRequested();

    BrowserWebView getCurrentPage();

    void loadUrl(String url);

    void resume();

    String getUrl();

    void goForward();

    void pauseTimers();

    boolean canGoForward();

    void requestFocus();

    void pauseCurrentPage();

    boolean isRestoring();

    int getTabId();
}
