/*
 * Builds a Google toolbar-style completion URL with a language taken from the current locale,
 * fetches it and scans the text for each suggestion data="..." attribute. Each attribute value is
 * HTML-decoded into a title-only suggestion. No empty-query check is made here. Null comes back
 * for a reply under 20 characters or one with no entries.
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

public class GoogleSuggestionProvider implements SuggestionProvider {

    @Override
    public List<SearchSuggestion> search(String query) {
        //https://clients1.google.com/complete/search?hl=zh&output=toolbar&q=
        String source = new StringBuilder().append(PageHtml.getSettings().getSuggestServerUrl("google", "https://clients1.google.com")).append("/complete/search?hl=").append(
                getLang(LocaleIconUtils.getCurrentLocaleTag())).append("&output=toolbar&q=")
                .append(BrowserUtils.urlEncode(query)).toString();
        String content = PageHtml.fetchText(source, "UTF-8");
        if (content != null && content.length() >= 20) {
            ArrayList<SearchSuggestion> list = null;
            list = new ArrayList();
            int start = 0;
            do {
                // "<suggestion data=\""
                start = content.indexOf("<suggestion data=\"", start);
                if (start < 0) break;
                // 18 is the length of the opening marker up to and including the quote, so start
                // points at the first character of the value, which ends at the next
                // quote-slash-bracket.
                start += 18;
                int end = content.indexOf("\"/>", start);
                if (end < 0) break;
                if (end > start) {
                    String item = content.substring(start, end);
                    String v = Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(item, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(item).toString();
                    list.add(SearchSuggestion.ofTitle(v));
                }
            } while (start >= 0 && start < content.length());
            return list.size() > 0 ? list : null;
        }
        return null;
    }

    /**
     * Maps the locale tag to the hl parameter: when the stripped language is zh, a tag ending in
     * TW or HK (e.g. zh-TW) gives zh-hant and any other (e.g. zh-CN) gives zh; other languages
     * pass through as stripRegion returns them.
     */
    private String getLang(String tag) {
        String lang = LocaleIconUtils.stripRegion(tag);
        if ("zh".equals(lang)) {
            if (tag.endsWith("TW") || tag.endsWith("HK")) {
                lang = "zh-hant";
            } else {
                lang = "zh";
            }
        }
        return lang;
    }
}
