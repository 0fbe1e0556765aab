/*
 * Adapts WebChromeClient callbacks to one WebEventListener supplied at construction. Each WebView
 * argument is cast to BrowserWebView, so the bridge only works on WebViews of that type; any other
 * view throws ClassCastException. Callbacks that return a value pass back the delegate's answer,
 * and void callbacks drop it. onPermissionRequest is the one place where an unhandled event falls
 * back to WebChromeClient's own behaviour. Both onShowCustomView overloads feed one listener
 * method.
 */
package app.webview.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.browser.tab.BrowserWebView;

/**
 * To forward chrome client events to {@link WebEventListener}.
 */
public class ChromeClientBridge extends WebChromeClient {

	/**
	 * Fixed at construction. No callback checks it for null, so it must be set before the bridge
	 * is attached.
	 */
	public final WebEventListener delegate;

	public ChromeClientBridge(WebEventListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public View getVideoLoadingProgressView() {
		return delegate.getVideoLoadingProgressView();
	}

	/**
	 * The older string-based console callback goes to onConsoleMessageLogged. The ConsoleMessage
	 * overload goes to onConsoleMessageReceived instead.
	 */
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		delegate.onConsoleMessageLogged(message, lineNumber, sourceID);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		return delegate.onCreateWindow((BrowserWebView) view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {
		// The listener's boolean is discarded wherever the platform callback returns void, as here
		// and in onHideCustomView and onShowCustomView.
		delegate.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		delegate.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public void onHideCustomView() {
		delegate.onHideCustomView();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return delegate.onJsAlert((BrowserWebView) view, url, message, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return delegate.onJsBeforeUnload((BrowserWebView) view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return delegate.onJsConfirm((BrowserWebView) view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return delegate.onJsPrompt((BrowserWebView) view, url, message, defaultValue, result);
	}

	@Override
	public void onPermissionRequest(PermissionRequest request) {
		// If the delegate returns false, the request goes to the platform's default handling, so
		// an unclaimed permission request still gets an outcome.
		if (!delegate.onPermissionRequest(request)) {
			super.onPermissionRequest(request);
		}
	}

	@Override
	public void onPermissionRequestCanceled(PermissionRequest request) {
		delegate.onPermissionRequestCanceled(request);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		delegate.onProgressChanged((BrowserWebView) view, newProgress);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		delegate.onReceivedIcon((BrowserWebView) view, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		delegate.onReceivedTitle((BrowserWebView) view, title);
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		delegate.onReceivedTouchIconUrl((BrowserWebView) view, url, precomposed);
	}

	/**
	 * The requestedOrientation argument is dropped, so listeners cannot tell this overload apart
	 * from the two-argument one.
	 */
	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		delegate.onShowCustomView(view, callback);
	}

	/**
	 * The delegate's boolean goes back to the WebView. Under the platform contract, returning true
	 * means filePathCallback must later be invoked.
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		return delegate.onShowFileChooser((BrowserWebView) webView, filePathCallback, fileChooserParams);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return delegate.onConsoleMessageReceived(consoleMessage);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		delegate.onShowCustomView(view, callback);
	}
}
