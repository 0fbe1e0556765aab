/*
 * Fetches suggestions from a Baidu-style JSONP endpoint and turns each non-empty string in the
 * reply's "s" array into a title-only suggestion. Null comes back for an empty query, a failed or
 * malformed fetch, a parse error, or no usable entries.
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

public class BaiduSuggestionProvider implements SuggestionProvider {

    public BaiduSuggestionProvider() {
    }

    @Override
    public List<SearchSuggestion> search(String query) {
        if (query.length() != 0) {
            // The host comes from settings, with the public server as default; cb=suggestion makes
            // the reply wrap its JSON in suggestion(...), which the checks below rely on.
            String source = new StringBuilder().append(PageHtml.getSettings().getSuggestServerUrl("baidu", "https://suggestion.baidu.com")).append("/su?wd=").append(BrowserUtils.urlEncode(query)).append("&p=3&cb=suggestion").toString();
            String content = PageHtml.fetchText(source, "GB2312");
            if (content != null && content.length() >= 15 && content.startsWith("suggestion({") && content.endsWith("});")) {
                try {
                    // "suggestion(" is 11 characters, so this keeps everything from the opening
                    // brace up to but not including the trailing ");", leaving plain JSON.
                    content = content.substring(11, content.length() - 2);
                    JSONObject root = new JSONObject(content);
                    JSONArray items = root.optJSONArray("s");
                    if (items != null && items.length() != 0) {
                        ArrayList<SearchSuggestion> list = null;
                        list = new ArrayList();
                        for (int i = 0, len = items.length(); i < len; ++i) {
                            String item = items.optString(i);
                            if (!item.isEmpty()) {
                                list.add(SearchSuggestion.ofTitle(item));
                            }
                        }
                        return list.size() > 0 ? list : null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
