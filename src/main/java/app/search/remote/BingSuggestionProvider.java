/*
 * Fetches suggestions for the current locale from a Bing-style XML endpoint and scans the raw text
 * for each <Item><Text>...</Text></Item> pair without an XML parser. Each enclosed text is
 * HTML-decoded into a title-only suggestion. Null comes back for an empty query, a reply shorter
 * than 20 characters, or no items.
 */
package app.search.remote;

import android.os.Build;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import app.net.PageHtml;
import app.search2.SearchSuggestion;
import app.search2.SuggestionProvider;
import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;

public class BingSuggestionProvider implements SuggestionProvider {

    @Override
    public List<SearchSuggestion> search(String query) {
        List<SearchSuggestion> result = null;
        if (query.length() != 0) {
            String source = new StringBuilder().append(PageHtml.getSettings().getSuggestServerUrl("bing", "https://api.bing.com") + "/qsml.aspx?market=" +
                    LocaleIconUtils.getCurrentLocaleTag() +
                    "&q=").append(BrowserUtils.urlEncode(query)).toString();
            String content = PageHtml.fetchText(source, "UTF-8");
            if (content != null && content.length() >= 20) {
                ArrayList<SearchSuggestion> list = new ArrayList();
                int start = 0;
                do {
                    // "<Item><Text>"
                    start = content.indexOf("<Item><Text>", start);
                    if (start < 0) break;
                    // 12 is the length of "<Item><Text>", so start now points at the first
                    // character of the item text.
                    start += 12;
                    int end = content.indexOf("</Text></Item>", start);
                    if (end < 0) break;
                    // An empty element is skipped; start already lies past the opening tag, so the
                    // next search begins after this item.
                    if (end > start) {
                        String v = content.substring(start, end);
                        try {
                            // Decodes entities such as &amp;, using the single-argument form below
                            // API 24; on any failure the raw substring is kept.
                            v = Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(v, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(v).toString();
                        } catch (Exception e) {
                        }
                        list.add(SearchSuggestion.ofTitle(v));
                    }
                } while (start >= 0 && start < content.length());
                result = list.size() > 0 ? list : null;
            }
        }
        return result;
    }
}
