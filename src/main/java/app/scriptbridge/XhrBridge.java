/*
 * Runs an HTTP request described by a JSON string from a page script and reports its progress back
 * to the page by evaluating JavaScript in the WebView. The constructor copies the parameters into
 * public fields, and send() then branches: a method containing POST goes to postRequest, and any
 * other method is handled inline. Both paths fill an XhrState step by step and raise readyState
 * callbacks as they go. Each callback name becomes a script through buildScript or dispatchOnLoad
 * and is queued on the WebView through runScript and EvalTask, while the network work runs on the
 * thread that calls send().
 */
package app.scriptbridge;

import android.util.Base64;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class XhrBridge {

  /**
   * Wraps one script so that evaluateJavascript runs when the WebView's message queue reaches it;
   * the result callback is null, so the script's return value is discarded.
   */
  public class EvalTask implements Runnable {
    public final String script;

    public EvalTask(String script) {
      this.script = script;
    }

    @Override
    public void run() {
      webView.evaluateJavascript(script, null);
    }
  }

  public final WebView webView;
  public String method;
  public JSONObject context;
  public String url;
  public String data;
  public JSONObject headers;
  public String onErrorFunc;
  public String onLoadFunc;
  public String onReadyStateChangeFunc;
  public String onTimeoutFunc;
  public boolean synchronous;
  public int timeout;
  public JSONObject upload;
  public String overrideMimeType;
  public String user;
  public String password;

  /**
   * Shared by every instance and sent as the User-Agent header on both paths, so it must be set
   * before any send() call.
   */
  public static String userAgent;

  /**
   * "method" and "url" are read with getString, which throws if a key is missing, so a failed
   * parse sets method to "" and send() takes the non-POST branch; fields after the failing key
   * keep their Java defaults. Missing optional names come back from optString as "", which
   * buildScript treats as no callback; a missing timeout comes back from optInt as 0.
   */
  public XhrBridge(WebView webView, String jsonParams) {
    this.webView = webView;
    JSONObject obj = null;
    try {
      obj = new JSONObject(jsonParams);
      this.method = obj.getString("method");
      this.url = obj.getString("url");
      this.context = obj.optJSONObject("context");
      this.data = obj.optString("data");
      this.headers = obj.optJSONObject("headers");
      this.onErrorFunc = obj.optString("onerror");
      this.onLoadFunc = obj.optString("onload");
      obj.optString("onprogress");
      this.onReadyStateChangeFunc = obj.optString("onreadystatechange");
      this.onTimeoutFunc = obj.optString("ontimeout");
      overrideMimeType = obj.optString("overrideMimeType");
      synchronous = obj.optBoolean("synchronous");
      timeout = obj.optInt("timeout");
      upload = obj.optJSONObject("upload");
      user = obj.optString("user");
      password = obj.optString("password");
      AppUtils.logScriptError("request", "Data:" + data + ",Headers:" + headers, null);
    } catch (JSONException e) {
      AppUtils.logScriptError("XhrBridge", "JSON parsing exception:" + e.getMessage(), null);
      this.method = "";
    }
  }


  /**
   * Issues the underlying HTTP request and notifies the calling Javascript (if requested)
   *
   * @return a new {@link XhrState} object for the request's context
   */
  public final XhrState send() {
    // Returned for POST requests and on every failure path; it carries only the context, with
    // readyState and status still 0.
    XhrState nullResponse = new XhrState(context);
    // The match is case-insensitive and uses contains, so "post" and "POST" both take this branch.
    // A POST reports its response only through callbacks; send() returns the empty state.
    if (method.toUpperCase(Locale.ROOT).contains("POST")) {
      byte[] dataBytes = getDataBytes();
      String data = dataBytes != null ? new String(dataBytes) : "";
      postRequest(url, data);
      return nullResponse;
    } else {
      XhrState xhrState = new XhrState(context);

      URL urlImpl;
      try {
        urlImpl = new URL(url);
      } catch (MalformedURLException e) {
        AppUtils.logScriptError("XhrBridge", "Specified URL is malformed: " + url + "," + e.getMessage(), null);
        // A malformed URL fires onerror with readyState 0, before any connection exists.
        final String script = buildScript(onErrorFunc, xhrState);
        runScript(script);
        return nullResponse;
      }

      byte[] inputData = getDataBytes();

      HttpURLConnection connection;
      try {
        connection = (HttpURLConnection) urlImpl.openConnection();

        // readyState 1 (opened) is reported as soon as the connection object exists, before any
        // header is set.
        xhrState.readyState = 1;
        final String readyStateChangeScript = buildScript(onReadyStateChangeFunc, xhrState);
        runScript(readyStateChangeScript);

        // Content-Length is the UTF-8 byte count, not the character count; "é" counts as 2.
        if (inputData != null) {
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Length", Integer.toString(inputData.length));
        }

        // Basic auth is sent only when both user and password are non-empty; user "a" with
        // password "b" gives "a:b", which is sent as "Basic YTpi". NO_WRAP keeps a newline out of
        // the header value.
        if (user != null && !user.isEmpty() && password != null && !password.isEmpty()) {
          try {
            String userCredentials2 = user + ":" + password;
            byte[] userCredentialsBytes = userCredentials2.getBytes("UTF-8");
            String encodedAuth = Base64.encodeToString(userCredentialsBytes, Base64.NO_WRAP);
            final String authHeaderValue = "Basic " + encodedAuth;
            connection.setRequestProperty("Authorization", authHeaderValue);
          } catch (UnsupportedEncodingException e) {
            AppUtils.logScriptError("XhrBridge", "Unable to get UTF-8 bytes for HTTP Basic Auth username/password", null);
            return nullResponse;
          }
        }

        // An unsupported verb makes setRequestMethod throw a ProtocolException, an IOException,
        // which the catch below turns into onerror.
        connection.setRequestMethod(method);

        // Script headers are applied after Authorization, and overrideMimeType and User-Agent
        // after them; setRequestProperty replaces any earlier value under the same name.
        Map<String, String> requestHeaders = getRequestHeaders();

        if (requestHeaders != null) {
          for (Map.Entry<String, String> pair : requestHeaders.entrySet()) {
            connection.setRequestProperty(pair.getKey(), pair.getValue());
          }
        }

        if (!overrideMimeType.isEmpty()) {
          connection.setRequestProperty("Content-Type", overrideMimeType);
        }
        connection.setRequestProperty("User-Agent", userAgent);

        if (inputData != null) {
          connection.setDoOutput(true);
          connection.setDoInput(true);
        }

        connection.setRequestProperty("accept", "*/*");
        connection.setRequestProperty("connection", "Keep-Alive");
        // The timeout is in milliseconds, and HttpURLConnection treats 0 (the default when none is
        // given) as waiting indefinitely.
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);

        connection.connect();

        if (inputData != null) {
          try {
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(inputData);
            outputStream.close();

            // upload.onload fires once the body is written and the stream is closed, before the
            // response is read.
            dispatchUploadOnLoad(xhrState);
          } catch (IOException e) {
            AppUtils.logScriptError("XhrBridge", "Exception issuing GM_xmlhttpRequest for: " + url + ": " + e.getMessage(), null);
            dispatchUploadOnError(xhrState);
            return nullResponse;
          }
        }

        // getResponseCode blocks until the status line arrives; readyState 2 corresponds to
        // "headers received".
        xhrState.status = connection.getResponseCode();
        xhrState.statusText = connection.getResponseMessage();
        xhrState.responseUrl = connection.getURL().toString();
        xhrState.readyState = 2;

        final String readyStateChangeScript2 = buildScript(onReadyStateChangeFunc, xhrState);
        runScript(readyStateChangeScript2);

        int statusCode = connection.getResponseCode();

        // HttpURLConnection returns -1 when the response is not valid HTTP; only onerror fires
        // then, with no readyState 3 or 4.
        if (statusCode == -1) {
          AppUtils.logScriptError("XhrBridge", "HTTP error " + connection.getResponseCode() + " from url: " + url, null);
          connection.disconnect();

          final String errorScript = buildScript(onErrorFunc, xhrState);
          runScript(errorScript);
          return nullResponse;
        }

        // Each named header becomes one line with its values in List form, e.g. "Content-Type:
        // [text/html]"; the null key holds the status line and is skipped.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> entries : connection.getHeaderFields().entrySet()) {
          String key = entries.getKey();
          if (key == null) {
            continue;
          }
          sb.append(key);
          sb.append(": ");
          sb.append(entries.getValue());
          sb.append("\n");
        }
        xhrState.responseHeaders = sb.toString();

        // getContentLength returns -1 when the length is unknown, which leaves lengthComputable
        // false and total 0.
        int contentLength = connection.getContentLength();
        if (contentLength > 0) {
          xhrState.lengthComputable = true;
          xhrState.total = contentLength;
        }

        xhrState.readyState = 3;
        final String readyStateChangeScript3 = buildScript(onReadyStateChangeFunc, xhrState);
        runScript(readyStateChangeScript3);

        // For statuses of 400 and above the body comes from the error stream, so scripts still get
        // error pages; a null stream becomes an empty one, giving responseText "".
        InputStream is = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
        if (is == null) {
          is = new ByteArrayInputStream(new byte[0]);
        }

        // The body is always decoded as UTF-8, whatever charset the response declares, and read in
        // 4096-char chunks.
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuffer sbuffer = new StringBuffer();
        char[] chunk = new char[4096];
        int count;
        try {
          while ((count = br.read(chunk)) != -1) {
            sbuffer.append(chunk, 0, count);
          }
        } finally {
          connection.disconnect();
          br.close();
          is.close();
        }

        xhrState.responseText = sbuffer.toString();
        // Completion order is readyState 4, then onreadystatechange, then onload through
        // dispatchOnLoad; only this path returns the filled state.
        xhrState.readyState = 4;
        final String readyStateChangeDoneScript = buildScript(onReadyStateChangeFunc, xhrState);
        runScript(readyStateChangeDoneScript);

        dispatchOnLoad(xhrState);

        AppUtils.logScriptError("XhrBridge", "Success: " + url + "," + xhrState.responseText, null);
        return xhrState;
      } catch (UnsupportedEncodingException e) {
        AppUtils.logScriptError("XhrBridge", "Unable to get UTF-8 bytes for HTTP Basic Auth username/password", null);
        return nullResponse;
      } catch (SocketTimeoutException e) {
        AppUtils.logScriptError("XhrBridge", "Timeout issuing GM_xmlhttpRequest for: " + url + ": " + e.getMessage(), null);
        // A timeout goes to ontimeout instead of onerror, passing the state as far as it had been
        // filled.
        runScript(buildScript(onTimeoutFunc, xhrState));
        return nullResponse;
      } catch (IOException e) {
        AppUtils.logScriptError("XhrBridge", "Exception issuing GM_xmlhttpRequest for: " + url + ": " + e.getMessage(), null);
        runScript(buildScript(onErrorFunc, xhrState));
        return nullResponse;
      }
    }
  }

  /**
   * Returns null for an empty name so that runScript skips it. The name is quoted as a JSON string
   * literal and the state is passed as a quoted JSON string; name "cb" gives (function() {
   * unsafeWindow["cb"](JSON.parse("{...}")); })().
   */
  public final String buildScript(String functionName, XhrState state) {
    if (functionName == null || functionName.isEmpty()) {
      return null;
    }

    String data = state.toJson();

    StringBuilder result = new StringBuilder();
    result.append("(function() { unsafeWindow[");
    result.append(JSONObject.quote(functionName));
    result.append("](JSON.parse(");
    result.append(data);
    result.append(")); })()");
    final String script = result.toString();
    return script;
  }

  /**
   * Null, not an empty array, means "no body", and callers test for null before enabling output.
   */
  public byte[] getDataBytes() {
    if (data == null || data.isEmpty()) {
      return null;
    }

    try {
      return data.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      AppUtils.logScriptError("XhrBridge", "Unable to get UTF-8 bytes from string data: " + data, null);
      return null;
    }
  }

  /**
   * Copies the script's header object into a map; if any value cannot be read as a string, the
   * whole map is dropped and null is returned, so no script headers are sent.
   */
  public Map<String, String> getRequestHeaders() {
    if (headers == null) {
      return null;
    }

    HashMap<String, String> result = new HashMap<String, String>();

    for (Iterator<String> iter = headers.keys(); iter.hasNext(); ) {
      String key = iter.next();
      try {
        String value = headers.getString(key);
        result.put(key, value);
      } catch (JSONException e) {
        return null;
      }
    }

    return result;
  }


  /**
   * The name is read only from a non-empty upload object; a missing key gives "", so no script
   * runs in either case.
   */
  public final void dispatchUploadOnLoad(XhrState state) {
    String uploadOnLoadFunc;

    if (upload != null && upload.length() != 0) {
      uploadOnLoadFunc = upload.optString("onload");
    } else {
      uploadOnLoadFunc = null;
    }

    final String script = buildScript(uploadOnLoadFunc, state);
    runScript(script);
  }

  public final void dispatchUploadOnError(XhrState state) {
    String uploadOnErrorFunc;

    if (upload != null && !(upload.length() == 0)) {
      uploadOnErrorFunc = upload.optString("onerror");
    } else {
      uploadOnErrorFunc = null;
    }

    final String script = buildScript(uploadOnErrorFunc, state);
    runScript(script);
  }

  /**
   * Unlike buildScript, this calls one fixed page function and passes it the callback name
   * together with the parsed state.
   */
  public final void dispatchOnLoad(XhrState state) {
    String myOnLoadFunc = onLoadFunc;
    String script;
    if (myOnLoadFunc != null && !myOnLoadFunc.isEmpty()) {
      String data = state.toJson();
      // The callback name is passed to the facade function blink_jsbridgeApiCallBack
      StringBuilder result = new StringBuilder();
      result.append("(function() { unsafeWindow.blink_jsbridgeApiCallBack(");
      result.append(JSONObject.quote(myOnLoadFunc));
      result.append(",JSON.parse(");
      result.append(data);
      result.append(")); })()");
      script = result.toString();
    } else {
      script = null;
    }
    runScript(script);
  }

  /**
   * Posting makes every callback run asynchronously on the WebView's thread, in the order it was
   * queued; null or empty scripts are dropped.
   */
  public final void runScript(String script) {
    if (script != null && !script.isEmpty()) {
      webView.post(new EvalTask(script));
    }
  }

  /**
   * The defaults are a 15 s connect timeout and a 60 s read timeout, replaced only when timeout is
   * positive, so 0 keeps them. The Content-Type defaults to form-urlencoded; a script header or
   * overrideMimeType set later replaces it.
   */
  public String postRequest(String reqUrl, String params) {
    URL url = null;
    StringBuffer buffer = new StringBuffer();
    HttpURLConnection conn = null;
    OutputStream out = null;
    BufferedReader br = null;
    InputStream is = null;
    String result = null;

    try {
      url = new URL(reqUrl);
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setConnectTimeout(15000);
      conn.setReadTimeout(60000);
      if (timeout > 0) {
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
      }
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setRequestProperty("accept", "*/*");
      conn.setRequestProperty("connection", "Keep-Alive");
      conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      if (user != null && !user.isEmpty() && password != null && !password.isEmpty()) {
        String encodedAuth = Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
        conn.setRequestProperty("Authorization", "Basic " + encodedAuth);
      }
      Map<String, String> requestHeaders = getRequestHeaders();
      if (requestHeaders != null) {
        for (Map.Entry<String, String> pair : requestHeaders.entrySet()) {
          conn.setRequestProperty(pair.getKey(), pair.getValue());
        }
      }

      if (!overrideMimeType.isEmpty()) {
        conn.setRequestProperty("Content-Type", overrideMimeType);
      }
      conn.setRequestProperty("User-Agent", userAgent);

      // getOutputStream connects implicitly. The body is encoded with the platform default
      // charset, and an empty string sends no bytes.
      out = conn.getOutputStream();
      if (params.length() > 0) {
        out.write(params.getBytes());
      }
      is = conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
      if (is != null) {
        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        buffer = new StringBuffer();
        char[] chunk = new char[4096];
        int count;
        while ((count = br.read(chunk)) != -1) {
          buffer.append(chunk, 0, count);
        }
        result = buffer.toString();
      }

      // This path starts its reports at readyState 2: it raises no readyState 1 event and no
      // upload callbacks.
      XhrState xhrState = new XhrState(context);

      xhrState.status = conn.getResponseCode();
      xhrState.statusText = conn.getResponseMessage();
      xhrState.responseUrl = conn.getURL().toString();
      xhrState.readyState = 2;
      final String readyStateChangeScript2 = buildScript(onReadyStateChangeFunc, xhrState);
      runScript(readyStateChangeScript2);
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<String, List<String>> entries : conn.getHeaderFields().entrySet()) {
        String key = entries.getKey();
        if (key == null) {
          continue;
        }
        sb.append(key);
        sb.append(": ");
        sb.append(entries.getValue());
        sb.append("\n");
      }
      xhrState.responseHeaders = sb.toString();

      int contentLength = conn.getContentLength();
      if (contentLength > 0) {
        xhrState.lengthComputable = true;
        xhrState.total = contentLength;
      }

      xhrState.readyState = 3;
      final String readyStateChangeScript3 = buildScript(onReadyStateChangeFunc, xhrState);
      runScript(readyStateChangeScript3);
      // When no response stream exists, responseText stays null.
      xhrState.responseText = result;
      xhrState.readyState = 4;

      final String readyStateChangeDoneScript = buildScript(onReadyStateChangeFunc, xhrState);
      runScript(readyStateChangeDoneScript);
      dispatchOnLoad(xhrState);
      AppUtils.logScriptError("XhrBridge", "PostSuccess: " + conn.getResponseCode() + " " + this.url + "," + result, null);
    } catch (Exception e) {
      e.printStackTrace();
      String failureFunc = e instanceof SocketTimeoutException ? onTimeoutFunc : onErrorFunc;
      runScript(buildScript(failureFunc, new XhrState(context)));
    } finally {
      try {
        if (br != null) {
          br.close();
        }
        if (is != null) {
          is.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (Exception e2) {
        e2.printStackTrace();
      }
      if (conn != null) {
        conn.disconnect();
      }
      System.out.println("--------->>> POST request end <<<----------");
    }
    return result;
  }

  /**
   * The response object handed to the script's callbacks, with the GM_xmlhttpRequest field names.
   */
  public static class XhrState {
    public final JSONObject context;
    public int readyState;
    public int status;
    public String statusText;
    public String responseUrl;
    public String responseHeaders;
    public String responseText;
    public boolean lengthComputable;
    public long total;

    public XhrState(JSONObject context) {
      this.context = context;
    }

    // The JSON as a quoted JS string, for JSON.parse(...) in the callback scripts.
    public String toJson() {
      return JSONObject.quote(toString());
    }

    @Override
    public String toString() {
      // Null fields are left out, because JSONObject.put with a null value removes the key, and
      // context is added only when it is set. "loaded" counts characters while "total" is
      // Content-Length in bytes, so a UTF-8 body with multibyte text gives loaded below total.
      // responseUrl is exposed as "finalUrl", and responseText appears under both "response" and
      // "responseText".
      JSONObject json = new JSONObject();
      try {
        json.put("readyState", readyState);
        json.put("responseHeaders", responseHeaders);
        json.put("response", responseText);
        json.put("responseText", responseText);
        json.put("status", status);
        json.put("statusText", statusText);
        json.put("finalUrl", responseUrl);
        json.put("lengthComputable", lengthComputable);
        json.put("loaded", responseText == null ? 0L : (long) responseText.length());
        json.put("total", total);
        if (context != null) json.put("context", context);
      } catch (JSONException e) {
        AppUtils.logScriptError("XhrState", "Failed to generate JSON response object:" + e.getMessage(), null);
      }
      return json.toString();
    }
  }
}
