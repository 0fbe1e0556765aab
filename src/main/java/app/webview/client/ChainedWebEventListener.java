/*
 * Hands each web event to an ordered list of WebEventListener objects. Void events reach every
 * listener in list order. Boolean events stop at the first listener that returns true, and object
 * or int events stop at the first non-null or non-zero answer. If no listener answers, the method
 * returns false, null or 0. Every override calls hasNoListeners first, so a null or empty list
 * makes the chain answer exactly like the base listener's defaults. The list is read again on each
 * call, so assigning or editing it changes the next event dispatched.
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

import java.util.List;

/**
 * Passes each event to the listeners in order; events with a result stop at the
 * first listener that handles them.
 */
public class ChainedWebEventListener extends WebEventListener {

	/**
	 * Null until assigned from outside. A listener's position in the list is its priority: earlier
	 * listeners get the first chance to claim an event that returns a result, and once one does,
	 * later listeners are never called for that event.
	 */
	public List<WebEventListener> listeners = null;

	/**
	 * With listeners [A, B], if A returns true then B is never called and true is returned. If
	 * both return false, the loop ends and false is returned.
	 */
	@Override
	public boolean onConsoleMessageReceived(ConsoleMessage cm) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onConsoleMessageReceived(cm)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onGeolocationPermissionsShowPrompt(origin, callback)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onJsConfirm(BrowserWebView view, String url, String message, JsResult result) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onJsConfirm(view, url, message, result)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Void events give every listener a turn, even if an earlier listener acted on the event. No
	 * listener can stop the others from seeing a page finish.
	 */
	@Override
	public void onPageFinished(BrowserWebView view, String url) {
		if (hasNoListeners())
			return;
		for (WebEventListener listener : listeners) {
			listener.onPageFinished(view, url);
		}
	}

	@Override
	public void onProgressChanged(BrowserWebView view, int newProgress) {
		if (hasNoListeners())
			return;
		for (WebEventListener listener : listeners) {
			listener.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * The first listener to return a non-null response supplies it, and later listeners are
	 * skipped. A null result from the whole chain reaches WebViewClientBridge unchanged.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(BrowserWebView view, WebResourceRequest request, String url, String currentUrl) {
		if (hasNoListeners())
			return null;
		for (WebEventListener listener : listeners) {
			WebResourceResponse response = listener.shouldInterceptRequest(view, request, url, currentUrl);
			if (response != null) {
				return response;
			}
		}
		return null;
	}

	/**
	 * Final, so subclasses cannot change the guard that every dispatch method relies on. A null
	 * list and an empty list are treated the same.
	 */
	public final boolean hasNoListeners() {
		return listeners == null || listeners.isEmpty();
	}

	@Override
	public void onPageCommitVisible(BrowserWebView view, String url) {
		if (hasNoListeners())
			return;
		for (WebEventListener listener : listeners) {
			listener.onPageCommitVisible(view, url);
		}
	}

	@Override
	public void onLoadProgressChanged(BrowserWebView view, int progress) {
		if (hasNoListeners())
			return;
		for (WebEventListener listener : listeners) {
			listener.onLoadProgressChanged(view, progress);
		}
	}

	@Override
	public void onPageDetached(BrowserWebView view) {
		if (hasNoListeners())
			return;
		for (WebEventListener listener : listeners) {
			listener.onPageDetached(view);
		}
	}

	/**
	 * First-true-wins, like the other boolean events. A listener that returns true hides the URL
	 * from every listener after it.
	 */
	@Override
	public boolean onUrlHandled(String url) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onUrlHandled(url)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onReceivedHttpAuthRequest(BrowserWebView view, HttpAuthHandler handler, String host, String realm) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onReceivedHttpAuthRequest(view, handler, host, realm)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onJsPrompt(BrowserWebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onJsPrompt(view, url, message, defaultValue, result)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onJsBeforeUnload(BrowserWebView view, String url, String message, JsResult result) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onJsBeforeUnload(view, url, message, result)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onJsAlert(BrowserWebView view, String url, String message, JsResult result) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onJsAlert(view, url, message, result)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onFormResubmission(BrowserWebView view, Message dontResend, Message resend) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onFormResubmission(view, dontResend, resend)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onShowCustomView(view, callback)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onHideCustomView() {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onHideCustomView()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first listener that supplies a non-null view wins. If every listener returns null, so
	 * does the chain.
	 */
	@Override
	public View getVideoLoadingProgressView() {
		if (hasNoListeners())
			return null;
		for (WebEventListener listener : listeners) {
			View result = listener.getVideoLoadingProgressView();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public boolean onShowFileChooser(BrowserWebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onShowFileChooser(view, filePathCallback, fileChooserParams)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onPageStarted(BrowserWebView view, String url, Bitmap favicon) {
		if (hasNoListeners())
			return;
		for (WebEventListener listener : listeners) {
			listener.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * 0 means the listener makes no decision, and any other value ends the chain, negative values
	 * included, since the test is only != 0. With [A returning 0, B returning 2, C], the result is
	 * 2 and C is never asked. With all listeners returning 0, the result is 0.
	 */
	@Override
	public int resolveUrlLoadingPolicy(BrowserWebView view, WebResourceRequest request, String url) {
		if (hasNoListeners())
			return 0;
		for (WebEventListener listener : listeners) {
			int result = listener.resolveUrlLoadingPolicy(view, request, url);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * The void form reaches every listener. Its boolean counterpart, onReceivedTouchIconUrlLegacy,
	 * stops at the first listener that returns true.
	 */
	@Override
	public void onReceivedTouchIconUrl(BrowserWebView view, String url, boolean precomposed) {
		if (hasNoListeners())
			return;
		for (WebEventListener listener : listeners) {
			listener.onReceivedTouchIconUrl(view, url, precomposed);
		}
	}

	@Override
	public void onReceivedTitle(BrowserWebView view, String title) {
		if (hasNoListeners())
			return;
		for (WebEventListener listener : listeners) {
			listener.onReceivedTitle(view, title);
		}
	}

	@Override
	public void onReceivedIcon(BrowserWebView view, Bitmap icon) {
		if (hasNoListeners())
			return;
		for (WebEventListener listener : listeners) {
			listener.onReceivedIcon(view, icon);
		}
	}

	@Override
	public void onReceivedFaviconUrl(BrowserWebView view, String url) {
		if (hasNoListeners())
			return;
		for (WebEventListener listener : listeners) {
			listener.onReceivedFaviconUrl(view, url);
		}
	}

	/**
	 * Only listeners up to and including the first one that returns true see the SSL error.
	 * Listeners that come later in the list are not told about it.
	 */
	@Override
	public boolean onReceivedSslError(BrowserWebView view, SslErrorHandler handler, SslError error) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onReceivedSslError(view, handler, error)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onPermissionRequest(PermissionRequest request) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onPermissionRequest(request)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onCreateWindow(BrowserWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same first-true-wins rule as the other boolean events, kept separate from the void
	 * onReceivedTouchIconUrl dispatch.
	 */
	@Override
	public boolean onReceivedTouchIconUrlLegacy(BrowserWebView view, String url, boolean precomposed) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onReceivedTouchIconUrlLegacy(view, url, precomposed)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onPermissionRequestCanceled(PermissionRequest request) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onPermissionRequestCanceled(request)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onGeolocationPermissionsHidePrompt() {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onGeolocationPermissionsHidePrompt()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Carries the plain-string console callback, kept apart from onConsoleMessageReceived, which
	 * receives a ConsoleMessage object.
	 */
	@Override
	public boolean onConsoleMessageLogged(String message, int lineNumber, String sourceID) {
		if (hasNoListeners())
			return false;
		for (WebEventListener listener : listeners) {
			if (listener.onConsoleMessageLogged(message, lineNumber, sourceID)) {
				return true;
			}
		}
		return false;
	}
}
