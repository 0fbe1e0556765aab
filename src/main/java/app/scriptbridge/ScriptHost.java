/*
 * Actions ScriptBridge delegates outside the WebView: downloads, opening tabs, clipboard writes.
 */
package app.scriptbridge;

public interface ScriptHost {

	void downloadFile(String url, String name);

	void openTab(String url, boolean active);

	void setClipboard(String text, String mimeType);

}
