/*
 * Base listener whose defaults mean "not handled". Each boolean method returns false, the object
 * methods return null, resolveUrlLoadingPolicy returns 0, and void methods do nothing. Subclasses
 * override only the events they need. ChainedWebEventListener uses these same false, null and 0
 * values to decide whether to move on to the next listener. The two bridges call these methods
 * with views already cast to BrowserWebView.
 */
package app.webview.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.browser.tab.BrowserWebView;

public class WebEventListener {

    /**
     * currentUrl is the URL that WebViewClientBridge recorded at the last page start, and may be
     * null. request is null when the call comes through the deprecated string overload.
     */
    public WebResourceResponse shouldInterceptRequest(BrowserWebView view, WebResourceRequest request, String url, String currentUrl) {
        return null;
    }

    public void onReceivedFaviconUrl(BrowserWebView view, String url) {

    }

    public void onPageDetached(BrowserWebView browserWebView) {
    }

    public boolean onUrlHandled(String url) {
        return false;
    }

    /**
     * WebViewClientBridge discards this result. Inside a chain, it only decides whether later
     * listeners are asked.
     */
    public boolean onReceivedHttpAuthRequest(BrowserWebView view,
                                             HttpAuthHandler handler, String host, String realm) {
        return false;
    }

    public boolean onReceivedSslError(BrowserWebView view,
                                      SslErrorHandler handler, SslError error) {
        return false;
    }

    public boolean onJsAlert(BrowserWebView view, String url, String message,
                             JsResult result) {

        return false;
    }

    public boolean onJsPrompt(BrowserWebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {

        return false;
    }

    public boolean onFormResubmission(BrowserWebView view, Message dontResend,
                                      Message resend) {

        return false;
    }

    public boolean onJsConfirm(BrowserWebView view, String url, String message,
                               JsResult result) {

        return false;
    }

    public boolean onGeolocationPermissionsShowPrompt(String origin,
                                                      GeolocationPermissions.Callback callback) {

        return false;
    }

    public boolean onGeolocationPermissionsHidePrompt() {

        return false;
    }

    public boolean onJsBeforeUnload(BrowserWebView view, String url, String message,
                                    JsResult result) {

        return false;
    }

    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        return false;
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    public boolean onHideCustomView() {

        return false;
    }

    public boolean onConsoleMessageLogged(String message, int lineNumber, String sourceID) {

        return false;
    }

    public boolean onConsoleMessageReceived(ConsoleMessage cm) {

        return false;
    }

    /**
     * Boolean, chainable counterpart of onReceivedTouchIconUrl. Returning true stops later
     * listeners in a ChainedWebEventListener.
     */
    @Deprecated
    public boolean onReceivedTouchIconUrlLegacy(BrowserWebView view, String url, boolean precomposed) {
        return false;
    }

    public boolean onPermissionRequest(PermissionRequest request) {

        return false;
    }

    public boolean onPermissionRequestCanceled(PermissionRequest request) {

        return false;
    }

    /**
     * 0 means no decision. Any other value ends a chain and is passed by WebViewClientBridge to
     * the tab's handleUrlLoading along with the URL.
     */
    public int resolveUrlLoadingPolicy(BrowserWebView view, WebResourceRequest request, String url) {
        return 0;
    }

    public void onPageStarted(BrowserWebView view, String url, Bitmap favicon) {
    }

    /**
     * ChromeClientBridge sends progress to onProgressChanged, not here, so this method only runs
     * when other code calls it.
     */
    public void onLoadProgressChanged(BrowserWebView view, int progress) {

    }

    public void onProgressChanged(BrowserWebView view, int newProgress) {

    }

    public void onPageFinished(BrowserWebView view, String url) {

    }

    public boolean onShowFileChooser(BrowserWebView view,
                                     ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        return false;
    }

    public void onReceivedTouchIconUrl(BrowserWebView view, String url, boolean precomposed) {
    }

    /**
     * Returning true travels back through ChromeClientBridge to the WebView. The WebView then
     * expects resultMsg to be sent with the new window.
     */
    public boolean onCreateWindow(BrowserWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    @Deprecated
    public void onPageCommitVisible(BrowserWebView view, String url) {

    }

    public void onReceivedIcon(BrowserWebView view, Bitmap icon) {

    }

    public void onReceivedTitle(BrowserWebView view, String title) {

    }
}
