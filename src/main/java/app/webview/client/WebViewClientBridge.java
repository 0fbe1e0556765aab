/*
 * Adapts WebViewClient callbacks to a WebEventListener, casting each view to BrowserWebView. It
 * records the URL of the page being started so that request interception can pass it as the page
 * context. A URL-override decision takes two steps: the listener's resolveUrlLoadingPolicy
 * produces a policy int, then the urlDelegate, cast to WebTab, makes the final decision using it.
 * onLoadResource and onReceivedError only defer to WebViewClient.
 */
package app.webview.client;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.tabs.model.WebTab;
import app.browser.tab.BrowserWebView;

public class WebViewClientBridge extends WebViewClient {

	public final WebEventListener listener;
	public final UrlLoadingDelegate urlDelegate;
	/**
	 * Written only in onPageStarted, and null before the first page starts. Requests intercepted
	 * before then receive null as currentUrl.
	 */
	public String currentUrl;

	public WebViewClientBridge(WebEventListener listener, UrlLoadingDelegate urlDelegate) {
		this.listener = listener;
		this.urlDelegate = urlDelegate;
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		listener.onFormResubmission((BrowserWebView) view, dontResend, resend);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		listener.onPageFinished((BrowserWebView) view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Stored before listeners run, so any interception after this point sees the new page's
		// URL.
		currentUrl = url;
		listener.onPageStarted((BrowserWebView) view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		listener.onReceivedHttpAuthRequest((BrowserWebView) view, handler, host, realm);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		listener.onReceivedSslError((BrowserWebView) view, handler, error);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		if (request.getUrl().toString().contains("blink_inject_blocker.css"))
			Log.d("inject", request.getUrl().toString());
		// A null response makes the WebView load the resource itself. The marker check above only
		// logs and does not change the result.
		return listener.shouldInterceptRequest((BrowserWebView) view, request, request.getUrl() == null ? null : request.getUrl().toString(), currentUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		String url = (request == null) ? null : request.getUrl().toString();
		BrowserWebView webView = (BrowserWebView) view;
		UrlLoadingDelegate delegate = urlDelegate;
		int policy = listener.resolveUrlLoadingPolicy(webView, request, url);
		// UrlLoadingDelegate has no methods, so the delegate must actually be a WebTab, or this
		// cast throws. A true result stops the WebView from loading the URL itself.
		return ((WebTab) delegate).handleUrlLoading(webView, request, url, policy);
	}

	@Override
	@Deprecated
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return listener.shouldInterceptRequest((BrowserWebView) view, null, url, currentUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		BrowserWebView webView = (BrowserWebView) view;
		UrlLoadingDelegate delegate = urlDelegate;
		int policy = listener.resolveUrlLoadingPolicy(webView, null, url);
		return ((WebTab) delegate).handleUrlLoading(webView, null, url, policy);
	}

	/**
	 * Empty marker type. Implementations are cast to WebTab at each use.
	 */
	public interface UrlLoadingDelegate {

	}
}
