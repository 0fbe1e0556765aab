/*
 * Exposes storage, resource, logging, tab, clipboard, download and network calls to userscripts
 * running in the WebView. Each gated call must pass two checks: the token must equal the page
 * token given at construction, and the script's stored pattern must grant at least one bit of the
 * mask the method passes. Per-script values live in the variables table, keyed by script id and
 * name and reached through the data store's helper. Resources come from the store's file parts,
 * and actions outside the page go through ScriptHost. Network requests go to XhrBridge, running
 * inline when synchronous or queued on the shared XhrExecutor.
 */
package app.scriptbridge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import app.browser.worker.XhrExecutor;
import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;
import lib.core.data.script.ScriptDbHelper;
import app.script.model.ScriptPattern;
import app.util.AppUtils;

public class ScriptBridge {

	public final DataStore dataStore;
	public final ScriptHost host;
	/**
	 * Compared by isForeign. A null or empty argument token is rejected even when this field is
	 * also empty.
	 */
	public final String pageToken;
	public final WebView webView;

	public ScriptBridge(WebView webView, ScriptHost host, DataStore dataStore, String pageToken) {
		this.webView = webView;
		this.host = host;
		this.dataStore = dataStore;
		this.pageToken = pageToken;
	}

	// True unless the token matches the token of the page this bridge belongs to.
	public final boolean isForeign(String token) {
		return (token == null || token.isEmpty()) || !token.equals(pageToken);
	}

	// True when the script has no pattern or its grant shares no bit with the requested ones.
	public final boolean isDenied(String packageName, int bits) {
		ScriptPattern pattern = ((ScriptDatabase) dataStore).findPattern(packageName);
		// Requires the store to be a ScriptDatabase. Example: a grant of 6 against bits 2 gives 6
		// & 2 = 2, so access is allowed, while against bits 8 it gives 0 and access is denied.
		return pattern == null || ((pattern.grant & bits) == 0);
	}

	@JavascriptInterface
	public void deleteValue(String token, String packageName, String key) {
		if (isForeign(token) || isDenied(packageName, 1048584)) return;
		((ScriptDatabase) dataStore).helper.deleteVariable(packageName, key);
	}

	@JavascriptInterface
	public void download(String token, String packageName, String url, String name) {
		if (isForeign(token) || isDenied(packageName, 2048)) return;
		AppUtils.logScriptError("ScriptBridge", "download: " + url + ", name: " + name, null);
		host.downloadFile(url, name);
	}

	@JavascriptInterface
	public String getResourceText(String token, String packageName, String name) {
		if (isForeign(token) || isDenied(packageName, 32)) return "";
		AppUtils.logScriptError("ScriptBridge", "get resource: " + name, null);
		ScriptDatabase scriptDatabase = (ScriptDatabase) dataStore;
		// The resource is looked up by the first part name resolved from the script id and
		// resource name. Missing or empty bytes yield an empty string rather than null.
		byte[] resource = scriptDatabase.getFileResource(scriptDatabase.getFirstPartName(packageName, name));
		if (resource == null || resource.length == 0) return "";
		try {
			return new String(resource, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	@JavascriptInterface
	public String getResourceURL(String token, String packageName, String name) {
		if (isForeign(token) || isDenied(packageName, 67108880)) return "";
		AppUtils.logScriptError("ScriptBridge", "get resource url: " + name, null);
		ScriptDatabase scriptDatabase = (ScriptDatabase) dataStore;
		String firstPartName = scriptDatabase.getFirstPartName(packageName, name);
		byte[] resource = scriptDatabase.getFileResource(firstPartName);
		if (resource == null || resource.length == 0) return "";
		String mimeType = null;
		// The MIME type is inferred from the part name's extension, so a name ending in .png is
		// mapped through MimeTypeMap. It falls back to application/octet-stream when no type is
		// found.
		String extension = MimeTypeMap.getFileExtensionFromUrl(firstPartName);
		if (extension != null && !extension.isEmpty()) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		if (mimeType == null) mimeType = "application/octet-stream";
		return "data:" + mimeType + ";base64," + Base64.encodeToString(resource, Base64.DEFAULT);
	}

	@JavascriptInterface
	public String getValue(String token, String packageName, String key, String defaultValue) {
		// A rejected call returns null, not the default. An accepted call with an empty script id
		// or key skips the query and returns the default.
		if (isForeign(token) || isDenied(packageName, 2097154)) return null;
		SQLiteOpenHelper helper = ((ScriptDatabase) dataStore).helper;
		String value = null;
		if (packageName != null && !packageName.isEmpty() && key != null && !key.isEmpty()) {
			try {
				Cursor cursor = helper.getReadableDatabase().query("variables", new String[]{"value"},
						"script_id = ? AND name = ?", new String[]{packageName, key}, null, null, null, null);
				// Only the first matching row is read. A read failure leaves value null, so the
				// default is returned.
				if (cursor.moveToNext() && !cursor.isClosed()) {
					try {
						value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
					} catch (Exception e) {
						e.printStackTrace();
						value = null;
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AppUtils.logScriptError("ScriptBridge", "get value, script id: " + packageName + ", name: " + key +
				", default value: " + defaultValue + ", value: " + value, null);
		return value != null ? value : defaultValue;
	}

	@JavascriptInterface
	public String listValues(String token, String packageName) {
		if (isForeign(token) || isDenied(packageName, 4194308)) return null;
		SQLiteOpenHelper helper = ((ScriptDatabase) dataStore).helper;
		String[] list;
		if (packageName != null && !packageName.isEmpty()) {
			ArrayList<String> names = new ArrayList<>();
			try {
				Cursor cursor = helper.getReadableDatabase().query("variables", new String[]{"name"},
						"script_id = ?", new String[]{packageName}, null, null, null, null);
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					if (name != null && !name.isEmpty()) {
						names.add(name);
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			list = names.toArray(new String[0]);
		} else {
			list = new String[0];
		}
		// Names are joined by prefixing each with a comma and then dropping the leading one: a and
		// b build ",a,b" and return "a,b". No names give an empty string.
		if (list == null || list.length == 0) return "";
		StringBuilder builder = new StringBuilder();
		for (String s : list) {
			builder.append(",").append(s);
		}
		builder.deleteCharAt(0);
		return builder.toString();
	}

	@JavascriptInterface
	public void log(String token, String packageName, String message) {
		if (isForeign(token) || isDenied(packageName, 512)) return;
		AppUtils.logScriptError("ScriptBridge", packageName + ": " + message, null);
	}

	@JavascriptInterface
	public void openInTab(String token, String packageName, String url, boolean active) {
		if (isForeign(token) || isDenied(packageName, 268468224)) return;
		AppUtils.logScriptError("ScriptBridge", "open in tab, url: " + url + ", active: " + active, null);
		host.openTab(url, active);
	}

	@JavascriptInterface
	public void setClipboard(String token, String packageName, String text, String mimeType) {
		if (isForeign(token) || webView == null || isDenied(packageName, 1073742848)) return;
		AppUtils.logScriptError("ScriptBridge", "set clipboard, text: " + text + ", type: " + mimeType, null);
		// A missing type, or the script-side placeholders undefined and null, fall back to
		// text/plain.
		if (mimeType == null || mimeType.isEmpty() || "undefined".equals(mimeType) || "null".equals(mimeType)) {
			mimeType = "text/plain";
		}
		host.setClipboard(text, mimeType);
	}

	@JavascriptInterface
	public void setValue(String token, String packageName, String key, String value) {
		if (isForeign(token) || isDenied(packageName, 8388609)) return;
		AppUtils.logScriptError("ScriptBridge", "set value, script id: " + packageName + ", name: " + key +
				", value: " + value, null);
		// The string undefined clears the variable. Any other value first deletes the existing
		// row, and only a non-empty value is written back, so an empty string also acts as a
		// delete.
		if ("undefined".equals(value)) {
			((ScriptDatabase) dataStore).helper.deleteVariable(packageName, key);
		} else {
			ScriptDbHelper valueDatabase = ((ScriptDatabase) dataStore).helper;
			if (packageName != null && !packageName.isEmpty() && key != null && !key.isEmpty()) {
				valueDatabase.deleteVariable(packageName, key);
				if (value != null && !value.isEmpty()) {
					SQLiteDatabase db = valueDatabase.getWritableDatabase();
					try {
						// The delete and insert run in one transaction, so the row is replaced
						// only if the insert completes. endTransaction in finally rolls back when
						// setTransactionSuccessful was not reached.
						db.beginTransaction();
						db.delete("variables", "script_id = ? AND name = ?", new String[]{packageName, key});
						db.insert("variables", null, valueDatabase.createContentValues(packageName, key, value));
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
				}
			}
		}
	}

	@JavascriptInterface
	public String xmlHttpRequest(String token, String packageName, String jsonString) {
		AppUtils.logScriptError("ScriptBridge", "xmlHttpRequest: " + jsonString, null);
		// JavaScript interface calls arrive off the main thread, but WebView settings must be read
		// on it, so the latch blocks this call until the user agent is stored in XhrBridge. When
		// the call is already on the main looper the read runs inline, because posting and then
		// waiting would never return.
		final CountDownLatch userAgentSet = new CountDownLatch(1);
		Runnable readUserAgent = new Runnable() {
			@Override
			public void run() {
				try {
					XhrBridge.userAgent = webView.getSettings().getUserAgentString();
				} finally {
					userAgentSet.countDown();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			readUserAgent.run();
		} else {
			new Handler(Looper.getMainLooper()).post(readUserAgent);
		}
		try {
			userAgentSet.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (isForeign(token) || isDenied(packageName, -2147483392)) return "";
		XhrBridge bridge = new XhrBridge(webView, jsonString);
		JSONObject info = bridge.context;

		// Synchronous requests block here and return the result of send as JSON text.
		if (bridge.synchronous) {
			return bridge.send().toString();
		}

		XhrExecutor executor = XhrExecutor.INSTANCE;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				bridge.send();
			}
		};
		try {
			// If put is interrupted the task is not queued, but the placeholder state below is
			// still returned.
			executor.queue.put(task);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		JSONObject json = null;
		JSONObject empty = new JSONObject();
		try {
			// org.json drops a key whose value is put as null. The placeholder therefore carries
			// only readyState, status, lengthComputable, loaded and total at zero or false, plus
			// context when present.
			empty.put("readyState", 0);
			empty.put("responseHeaders", null);
			empty.put("response", null);
			empty.put("responseText", null);
			empty.put("status", 0);
			empty.put("statusText", null);
			empty.put("finalUrl", null);
			empty.put("lengthComputable", false);
			empty.put("loaded", 0L);
			empty.put("total", 0L);
			if (info != null) empty.put("context", info);
			json = empty;
		} catch (JSONException e) {
			AppUtils.logScriptError("XhrState",
					"Failed to generate JSON response object:" + e.getMessage(), null);
		}
		// The state is quoted as a JSON string literal, unlike the synchronous path, which returns
		// the object text unquoted.
		if (json != null) return JSONObject.quote(json.toString());
		return "";
	}
}
