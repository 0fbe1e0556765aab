/*
 * Fetches JSON suggestions from a 360 Search-style endpoint and turns the "word" field of each
 * object in the "result" array into a title-only suggestion. A reply of at least 10 characters
 * always yields a list, which is empty when parsing fails or nothing matches; a missing or shorter
 * reply yields null. No empty-query check is made.
 */
package app.search.remote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.net.PageHtml;
import app.search2.SearchSuggestion;
import app.search2.SuggestionProvider;
import app.util2.BrowserUtils;

public class So360SuggestionProvider implements SuggestionProvider {

    @Override
    public List<SearchSuggestion> search(String query) {
        ArrayList<SearchSuggestion> list = new ArrayList();
        String source = new StringBuilder().append(PageHtml.getSettings().getSuggestServerUrl("so360", "https://sug.so.360.cn")).append("/suggest?encodein=utf-8&encodeout=utf-8&format=json&word=").append(BrowserUtils.urlEncode(query)).toString();
        String content = PageHtml.fetchText(source, "UTF-8");
        JSONArray items = null;
        if (content != null && content.length() >= 10) {
            try {
                JSONObject root = new JSONObject(content);
                items = root.optJSONArray("result");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because an empty list is returned here rather than null, RemoteSuggestionTask caches
            // it for the same query like a real answer.
            if (items != null && items.length() >= 1) {
                for (int i = 0, len = items.length(); i < len; ++i) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        String v = item.optString("word");
                        // Objects without a word field give an empty string from optString and are
                        // skipped.
                        if (!v.isEmpty()) {
                            list.add(SearchSuggestion.ofTitle(v));
                        }
                    }
                }
            }
            return list;
        }
        return null;
    }
}
