/*
 * Keeps two rule indexes and rebuilds both on reload: URL rules go into a map keyed by a
 * five-character piece of their pattern, and element-hiding selectors go into a per-domain store.
 * reload clears both, then feeds filters from the local file provider, the bundled common.txt
 * asset and each selected subscription through addRule, in that order, and finally freezes the
 * selector sets into arrays. findRule slides a five-character window over a request URL, looks
 * each piece up in that map and checks the candidate's type bits, party bits, domain list and
 * pattern. While updating is set, findRule answers null, so lookups during a rebuild see no rules.
 */
package adblock.rule.manager;

import android.text.TextUtils;

import adblock.util.FilterUtils;
import adblock.rule.ElementFilter;
import adblock.rule.ElementRule;
import adblock.rule.Filter;
import adblock.rule.Subscription;
import adblock.rule.manager.local.FileProvider2;
import adblock.rule.manager.subscription.SubscriptionFile;
import adblock.rule.manager.asset.AndroidSource;
import adblock.store.CosmeticRuleStore;
import adblock.store.DomainRuleIndex;
import adblock.store.RuleStore;
import app.net.PageHtml;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

//全局规则管理 判断是能否加载 黑名单规则 白名单规则 元素隐藏规则等
public class FilterManager {
    public final AndroidSource androidSource;
    public final FileProvider2 fileProvider;
    /**
     * Set for the whole of reload; findRule returns null while it is true.
     */
    public boolean updating = false;
    public String lastUrl = null;
    public String rawText = null;
    /**
     * Key-to-rule map filled by addRule and searched by findRule; each five-character key holds
     * one rule, and the first rule to claim a key keeps it.
     */
    public final DomainRuleIndex cache;
    /**
     * Built as a CosmeticRuleStore; addRule and reload cast it to that type.
     */
    public final RuleStore store;
    public final SubscriptionFile subscriptionFile;
    /**
     * When true, reload also loads the common.txt asset and reports its rule count and size.
     */
    public boolean useCommonRules;

    public FilterManager(AndroidSource androidSource, FileProvider2 fileProvider, SubscriptionFile subscriptionFile, boolean useCommonRules) {
        this.cache = new DomainRuleIndex();
        this.store = new CosmeticRuleStore();
        this.androidSource = androidSource;
        this.fileProvider = fileProvider;
        this.subscriptionFile = subscriptionFile;
        this.useCommonRules = useCommonRules;
    }


    /**
     * Returns the first indexed rule that applies to the request, or null. type is a bit set
     * tested against the rule's type bits; when documentUrl normalizes to null the request never
     * counts as third-party, and with a null or empty page domain only domain lists starting with
     * '~' pass.
     */
    public final ElementRule findRule(String url, int type, String documentUrl) {
        if (this.updating || url.isEmpty()) {
            return null;
        }

        DomainRuleIndex domainRuleCache = this.cache;
        Objects.requireNonNull(domainRuleCache);
        String normalizeUri = FilterUtils.normalize(url);
        String normalizeDomain = FilterUtils.normalize(documentUrl);
        int patternIndex = 0;
        // 第三方请求：页面域名已知，且与请求域名不同
        boolean thirdParty = normalizeDomain != null && !normalizeUri.equals(normalizeDomain) && !normalizeUri.contains(FilterUtils.domainSuffix(normalizeDomain));
        // Scanning starts two characters past the start of "://", at its second slash, or at 0
        // when there is none; each five-character window up to the end of the URL is tried as a
        // key.
        int indexOf = url.indexOf("://");
        if (indexOf < 0) {
            indexOf = 0;
        } else {
            indexOf += 2;
        }
        // last is the final start index that still leaves five characters, so a URL shorter than
        // five gives no windows and null.
        int last = url.length() - 5;
        int checked = 0;
        // 以5字符片段查找候选规则，最多检查32条
        while (indexOf <= last && checked < 32) {
            ElementRule elementRule = domainRuleCache.filtersByKey.get(url.substring(indexOf, indexOf + 5));
            indexOf++;
            if (elementRule != null) {
                // Only windows that hit a rule count toward the limit of 32.
                checked++;
                int options = elementRule.options;
                // 65520 keeps bits 4 to 15; a rule with none of them set applies to every type,
                // otherwise it needs a bit in common with type.
                int typeBits = options & 65520;
                if (typeBits == 0 || (typeBits & type) != 0) {
                    // With neither bit 1 nor bit 2 set the rule ignores party; otherwise bit 1
                    // (value 2) set demands a third-party request and clear demands a first-party
                    // one.
                    int partyBits = options & 6;
                    if (partyBits == 0 || ((partyBits & 2) != 0) == thirdParty) {
                        String domainList = elementRule.domain;
                        boolean domainMatch;
                        // domainList is '|'-separated; a leading '~' negates the whole list and
                        // then one character is skipped at the start of every entry. A negated
                        // list passes unless some entry occurs in the page domain; a plain list
                        // passes only if one does. Example: "~a.com|~b.com" on page "x.b.com"
                        // tries "a.com" (no), then "b.com" (yes), so the rule is rejected.
                        if (domainList != null && !domainList.isEmpty()) {
                            int length = domainList.length();
                            int start = 0;
                            domainMatch = domainList.charAt(0) == '~';
                            if (normalizeDomain != null && !normalizeDomain.isEmpty()) {
                                while (true) {
                                    int separator = domainList.indexOf(124, start);
                                    int end = separator < 0 ? length : separator;
                                    if (domainMatch) {
                                        start++;
                                    }
                                    // Matching is by substring, so "b.com" also matches "ab.com".
                                    if (normalizeDomain.contains(domainList.substring(start, end))) {
                                        domainMatch = !domainMatch;
                                        break;
                                    }
                                    start = end + 1;
                                    if (start >= length) {
                                        // No entry matched, so the result falls back to the list's
                                        // sign: true for negated lists.
                                        domainMatch = domainList.charAt(0) == '~';
                                        break;
                                    }
                                }
                            }
                        } else {
                            // No domain list means the rule applies on every page.
                            domainMatch = true;
                        }
                        if (domainMatch) {
                            String pattern = elementRule.pattern;
                            boolean patternMatch = false;
                            if (pattern == null || pattern.isEmpty()) {
                                patternMatch = true;
                            } else if (pattern.indexOf(42) >= 0 || pattern.indexOf(94) >= 0 || pattern.indexOf(124) >= 0) {
                                if (pattern.isEmpty()) {
                                    pattern = null;
                                } else {
                                    // Padding with '*' at both ends lets the pattern match
                                    // anywhere in the URL instead of the full string only.
                                    if (pattern.charAt(0) != '*') {
                                        pattern = "*" + pattern;
                                    }
                                    if (pattern.charAt(pattern.length() - 1) != '*') {
                                        pattern = pattern + "*";
                                    }
                                }
                                // 通配符匹配：* 任意字符，^ 分隔符，| 匹配 '/' 或 '.'
                                int starPattern = -1;
                                int starUrl = -1;
                                int urlIndex = 0;
                                // Greedy match with backtracking: after a mismatch that follows a
                                // '*', the pattern restarts just past that star and the star
                                // absorbs one more URL character. A '^' or '|' that fails its
                                // class is still compared as a literal. Example: "ads^" becomes
                                // "*ads^*"; on "a.com/ads/x" the first star grows until "ads"
                                // lines up, '^' takes '/', and the last star takes "x".
                                while (true) {
                                    if (urlIndex < url.length()) {
                                        if (patternIndex < pattern.length()) {
                                            if (pattern.charAt(patternIndex) == '^') {
                                                char charAt = url.charAt(urlIndex);
                                                if (!(charAt >= '0' && charAt <= '9' || (charAt >= 'A' && charAt <= 'Z' || ((charAt >= 'a' && charAt <= 'z') || charAt == '_' || charAt == '-' || charAt == '.' || charAt == '%')))) {
                                                    urlIndex++;
                                                    patternIndex++;
                                                    continue;
                                                }
                                            }
                                            if (pattern.charAt(patternIndex) == '|') {
                                                char charAt2 = url.charAt(urlIndex);
                                                if (charAt2 == '/' || charAt2 == '.') {
                                                    urlIndex++;
                                                    patternIndex++;
                                                    continue;
                                                }
                                            }
                                            if (pattern.charAt(patternIndex) == url.charAt(urlIndex)) {
                                                urlIndex++;
                                                patternIndex++;
                                                continue;
                                            }
                                        }
                                        if (patternIndex < pattern.length() && pattern.charAt(patternIndex) == '*') {
                                            starPattern = patternIndex;
                                            patternIndex++;
                                            starUrl = urlIndex;
                                        } else if (starPattern != -1) {
                                            patternIndex = starPattern + 1;
                                            starUrl++;
                                            urlIndex = starUrl;
                                        } else {
                                            patternMatch = false;
                                            break;
                                        }
                                    } else {
                                        // URL used up: a match needs only trailing stars left in
                                        // the pattern.
                                        while (patternIndex < pattern.length() && pattern.charAt(patternIndex) == '*') {
                                            patternIndex++;
                                        }
                                        patternMatch = patternIndex == pattern.length();
                                        break;
                                    }
                                }
                            } else {
                                patternMatch = url.contains(pattern);
                            }
                            if (patternMatch) {
                                return elementRule;
                            }
                        }
                    }
                }
                // patternIndex lives outside the window loop, so it is reset before the next
                // candidate.
                patternIndex = 0;
            }
        }
        return null;
    }

    /**
     * Adds in list order; for URL rules the order decides which rule gets a contested key.
     */
    public final void addRules(List<Filter> list) {
        for (Filter filter : list) {
            addRule(filter);
        }
    }

    /**
     * Dispatches on the concrete class; null and any other Filter type are ignored.
     */
    public final void addRule(Filter filter) {
        if (filter != null) {
            if (filter instanceof ElementFilter) {
                ElementFilter elementFilter = (ElementFilter) filter;
                CosmeticRuleStore cosmeticRuleStore = (CosmeticRuleStore) this.store;
                Objects.requireNonNull(cosmeticRuleStore);
                String[] domains = elementFilter.domains;
                // Selectors without domains are filed under the empty domain key; domain names of
                // two characters or fewer are dropped, so a list holding only such names adds
                // nothing.
                if (domains != null && domains.length != 0) {
                    for (String domain : domains) {
                        if (domain != null && domain.length() > 2) {
                            cosmeticRuleStore.addSelectors(elementFilter.content, domain);
                        }
                    }
                } else {
                    cosmeticRuleStore.addSelectors(elementFilter.content, "");
                }
            } else if (filter instanceof ElementRule) {
                DomainRuleIndex domainRuleCache = this.cache;
                ElementRule elementRule = (ElementRule) filter;
                Objects.requireNonNull(domainRuleCache);
                String content = elementRule.pattern;
                Set<String> keys = domainRuleCache.filtersByKey.keySet();
                String key;
                // 取规则中第一个不含分隔符且未被占用的5字符片段作为索引键
                findKey:
                {
                    // The window runs from just after "://" (or from 0) to the first '$' (or the
                    // end), so the scheme and the option part never form a key. A range shorter
                    // than five characters gives no key, and a rule with no key is never stored,
                    // so findRule cannot return it.
                    if (content != null && !content.isEmpty() && keys != null) {
                        int start = content.indexOf("://");
                        if (start < 0) {
                            start = 0;
                        } else {
                            start += 3;
                        }
                        int end = content.indexOf(36);
                        int separator = -1;
                        if (end == -1) {
                            end = content.length();
                        }
                        end -= 5;
                        for (; start <= end; start++) {
                            key = content.substring(start, start + 5);
                            // For the first char in FilterUtils.separators order that occurs in
                            // the window, start jumps to that char's last position there and the
                            // loop's start++ resumes just past it. Example: window "ab/cd", if '/'
                            // is a separator, moves start by 2, so the next window begins at "cd".
                            for (char separatorChar : FilterUtils.separators) {
                                separator = key.lastIndexOf(separatorChar);
                                if (separator >= 0) {
                                    start += separator;
                                    break;
                                }
                            }
                            // A window already taken by another rule is skipped, so the earlier
                            // rule keeps its key and this one tries the next window.
                            if (separator < 0 && !keys.contains(key)) {
                                break findKey;
                            }
                        }
                    }
                    key = null;
                }
                if (key != null) {
                    domainRuleCache.filtersByKey.put(key, elementRule);
                }
            }
        }
    }


    /**
     * Returns the provider file's text with lines trimmed, blank lines and lines starting with '!'
     * dropped, and each kept line followed by the system line separator. A missing file gives an
     * empty string; a read error returns whatever was gathered before it.
     */
    public String readFileText() {
        String text;
        File file = this.fileProvider.getFile();
        if (file == null || !file.exists()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String property = System.getProperty("line.separator");
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                String trimmed = line.trim();
                if (!trimmed.isEmpty() && trimmed.charAt(0) != '!') {
                    builder.append(trimmed);
                    builder.append(property);
                }
            }
            bufferedReader.close();
            text = builder.toString();
        } catch (Exception ignored) {
            text = builder.toString();
        }
        return text;
    }


    /**
     * Rebuilds both indexes from scratch; because sources go in a fixed order, local-file rules
     * claim URL keys before common rules, and common rules before subscription rules.
     */
    public void reload() {
        this.lastUrl = null;
        this.updating = true;
        System.currentTimeMillis();
        DomainRuleIndex domainRuleCache = this.cache;
        // Emptying both stores first means rules removed from a source disappear on the next
        // reload.
        domainRuleCache.filtersByKey.clear();
        Objects.requireNonNull(domainRuleCache);
        CosmeticRuleStore cosmeticRuleStore = (CosmeticRuleStore) this.store;
        cosmeticRuleStore.selectorsByDomain.clear();
        // The end of reload copies selectorSets into arrays in selectorsByDomain and
        // sets it to null, so a fresh map is normally created here. A non-null map is reused as
        // is.
        if (cosmeticRuleStore.selectorSets == null) {
            cosmeticRuleStore.selectorSets = new HashMap();
            if (!cosmeticRuleStore.selectorsByDomain.isEmpty()) {
                for (Map.Entry entry : cosmeticRuleStore.selectorsByDomain.entrySet()) {
                    cosmeticRuleStore.selectorSets.put((String) entry.getKey(), new HashSet<>(Arrays.asList((String[]) entry.getValue())));
                }
                cosmeticRuleStore.selectorsByDomain.clear();
            }
        }

        addRules(this.fileProvider.getFilters());
        if (this.useCommonRules) {
            AndroidSource androidSource = this.androidSource;
            Objects.requireNonNull(androidSource);
            ArrayList<Filter> commonFilters = new ArrayList<>();
            int size = 0;
            try {
                // A read error is logged and the filters parsed so far are still added below.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(androidSource.context.getAssets().open("common.txt"), "UTF-8"));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        bufferedReader.close();
                        break;
                    }
                    // size counts characters plus one per line for the stripped line break; 3000
                    // counted characters give (3000 + 1023) / 1024 = 3.
                    size += line.length() + 1;
                    Filter filter = FilterUtils.parseFilter(line);
                    if (filter != null) {
                        commonFilters.add(filter);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            addRules(commonFilters);
            // The ad-block menu shows these; the size is kept in KiB, rounded up.
            PageHtml.getSettings().setCommonRules(commonFilters.size(), (size + 1023) / 1024);
        }
        SubscriptionFile subscriptionFile = this.subscriptionFile;
        // The subscription list is read only once: loaded is set even when the path is empty,
        // missing or a directory, or reading fails, so later reloads reuse the list in memory.
        if (!subscriptionFile.loaded) {
            String path = subscriptionFile.path;
            if (path != null && !path.isEmpty()) {
                File file = new File(subscriptionFile.path);
                if (!file.isDirectory() && file.exists()) {
                    try {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                        // Cleared only after the file opened, so an unopenable file leaves the
                        // earlier list in place, and a failure midway keeps the entries read
                        // before it.
                        subscriptionFile.subscriptions.clear();
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                bufferedReader.close();
                                break;
                            }
                            if (!line.isEmpty()) {
                                // Blank lines and lines for which Subscription.parse returns null
                                // are skipped.
                                Subscription subscription = Subscription.parse(line);
                                if (subscription != null) {
                                    // A subscription without its own file path falls back to
                                    // AppUtils.newTempFilePath of the list file's path.
                                    if (TextUtils.isEmpty(subscription.path)) {
                                        subscription.path = AppUtils.newTempFilePath(subscriptionFile.path);
                                    }
                                    subscriptionFile.subscriptions.add(subscription);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            subscriptionFile.loaded = true;
        }
        List<Subscription> subscriptions = subscriptionFile.subscriptions;
        ArrayList<Filter> subscriptionFilters;
        if (subscriptions.isEmpty()) {
            subscriptionFilters = new ArrayList<>();
        } else {
            subscriptionFilters = new ArrayList<>();
            for (Subscription subscription : subscriptions) {
                // Only selected subscriptions contribute, each loaded from its own path.
                if (subscription != null && subscription.selected) {
                    subscriptionFilters.addAll(FilterUtils.loadFilters(subscription.path));
                }
            }
        }
        addRules(subscriptionFilters);
        DomainRuleIndex domainRuleCache2 = this.cache;
        Objects.requireNonNull(domainRuleCache2);
        CosmeticRuleStore cosmeticRuleStore2 = (CosmeticRuleStore) this.store;
        // Turns each domain's selector set into an array, so no array holds a duplicate selector;
        // selectorSets goes back to null even when empty, so later edits reach the arrays.
        if (cosmeticRuleStore2.selectorSets != null) {
            for (Map.Entry selectorEntry : cosmeticRuleStore2.selectorSets.entrySet()) {
                cosmeticRuleStore2.selectorsByDomain.put((String) selectorEntry.getKey(), (String[]) ((Set) selectorEntry.getValue()).toArray(new String[0]));
            }
            cosmeticRuleStore2.selectorSets.clear();
            cosmeticRuleStore2.selectorSets = null;
        }
        // Cleared last, so findRule resumes only after every source has been added.
        this.updating = false;
    }
}
