/*
 * Receives messages that page and frame scripts post through the WebView JavaScript interface and
 * parses each JSON payload. For video messages it hands the reported source URL to the browser
 * fragment, which opens it on the UI thread. Context-menu and blob-download messages are parsed
 * the same way. Several callbacks take no action, and the two config getters answer with fixed
 * strings. Every method that parses JSON drops a malformed message silently.
 */
package app.scriptbridge;

import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.browser2.BrowserFragment;
import app.browser2.OpenUrlRunnable;
import app.browser.webclient.BrowserWebClient;

public class FrameMessageBridge {

	/**
	 * Must be a BrowserFragment when videoMessage runs, because that method casts it to reach the
	 * activity.
	 */
	public BrowserWebClient.Host host;

	public FrameMessageBridge(BrowserWebClient.Host host) {
		this.host = host;
	}

	/**
	 * Returns the lowercased text before the first colon, with every character at or below a space
	 * removed, so " Java\tScript:x" gives "javascript". Null input or a missing colon gives null.
	 * Locale.ROOT keeps case folding independent of the device language.
	 */
	private static String schemeOf(String url) {
		if (url == null) return null;
		int colon = url.indexOf(':');
		if (colon < 0) return null;
		StringBuilder scheme = new StringBuilder();
		for (char c : url.substring(0, colon).toCharArray()) {
			if (c > ' ') scheme.append(c);
		}
		return scheme.toString().toLowerCase(Locale.ROOT);
	}

	/**
	 * Returns null when the key is absent. Callers cast the result, so a value of another JSON
	 * type raises ClassCastException.
	 */
	public final Object optJsonValue(JSONObject jsonObject, String key) {
		if (jsonObject.has(key)) {
			try {
				return jsonObject.get(key);
			} catch (JSONException e) {}
		}
		return null;
	}

	@JavascriptInterface
	public final void contextMenuMessage(String message) {
		JSONObject jSONObject;
		try {
			jSONObject = new JSONObject(message);
		} catch (JSONException e) {
			return;
		}

		String nodeId = (String) optJsonValue(jSONObject, "ELEM_NAME");
		String title = (String) optJsonValue(jSONObject, "title");
		String referrer = (String) optJsonValue(jSONObject, "referrer");
		String ua = (String) optJsonValue(jSONObject, "ua");
		String galleryNext = (String) optJsonValue(jSONObject, "galleryNext");

	}

	@JavascriptInterface
	public final void downloadBlob(String message) {
		JSONObject jSONObject;
		try {
			jSONObject = new JSONObject(message);
		} catch (JSONException e) {
			return;
		}

		String blobUrl = (String) optJsonValue(jSONObject, "url");
		String base64Data = (String) optJsonValue(jSONObject, "result");
		String mimeType = (String) optJsonValue(jSONObject, "mimeType");
		URLUtil.guessFileName(blobUrl, null, mimeType != null ? mimeType : "text/plain");

	}

	@JavascriptInterface
	public final void onTouchStart() {}

	@JavascriptInterface
	public final void touchAdMark() {}

	@JavascriptInterface
	public final void verticalVideo() {}

	@JavascriptInterface
	public final void allFrameScriptInjected() {}

	@JavascriptInterface
	public final String getThemeConfig(String host) {
		return "false==false==false==false==false";
	}

	@JavascriptInterface
	public final String getVideoConfig(String host) {
		return "==true==false==true==";
	}

	@JavascriptInterface
	public final void videoMessage(String str) {
		JSONObject jSONObject;
		// History navigation events arrive as plain names, not JSON.
		if(str.equals("pushState") || str.equals("replaceState") || str.equals("popstate")) return;
		try {
			jSONObject = new JSONObject(str);
		} catch (JSONException e) {
			return;
		}

		Boolean isTopFrame = (Boolean) optJsonValue(jSONObject, "isMainFrame");
		String baseUri = (String) optJsonValue(jSONObject, "href");
		String uri = (String) optJsonValue(jSONObject, "src");

		// Sources with the data, javascript or intent scheme are dropped here. A null or
		// colon-less src gives a null scheme and still reaches the open call.
		String scheme = schemeOf(uri);
		if ("data".equals(scheme) || "javascript".equals(scheme) || "intent".equals(scheme)) {
			return;
		}

		// The title becomes the display name passed to OpenUrlRunnable. The fields read below must
		// have the cast types, or the method throws before the URL is opened.
		String displayName = (String) optJsonValue(jSONObject, "title");
		String iconUrl = (String) optJsonValue(jSONObject, "msgId");
		Integer useFullScreen = (Integer) optJsonValue(jSONObject, "autoPlay");
		String thumbnailUrl = (String) optJsonValue(jSONObject, "referer");
		if (isTopFrame != null) isTopFrame.booleanValue();
		((BrowserFragment) this.host).getActivity().runOnUiThread(new OpenUrlRunnable((BrowserFragment) this.host, uri, displayName, baseUri));
	}

}
