/*
 * Connects app code to the shared FilterManager. It sorts request URLs into type-flag masks for
 * engine lookups, and it adds or removes user filters by editing the custom filter file, the file
 * provider's in-memory list and the engine's rule caches. It also applies a JSON configuration
 * that rewrites the custom file, merges subscriptions and reloads the engine. addFilter and
 * removeFilter do nothing while engine.updating is true, and all state lives in the engine given
 * to the constructor.
 */
package app.filter;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import adblock.rule.ElementFilter;
import adblock.rule.ElementRule;
import adblock.rule.Filter;
import adblock.rule.Subscription;
import adblock.rule.manager.FilterManager;
import adblock.rule.manager.local.FileProvider2;
import adblock.rule.manager.subscription.SubscriptionFile;
import adblock.store.CosmeticRuleStore;
import adblock.store.DomainRuleIndex;
import adblock.util.FilterUtils;

import org.json.JSONObject;
import app.util.AppUtils;

/**
 * Filter Controller
 * It wraps the filter management features and provides utility methods for consumers.
 */

public class FilterController {

    /**
     * Empty plain-text response
     */
    public static final WebResourceResponse emptyResponse = new WebResourceResponse("text/plain", "UTF-8",
            new ByteArrayInputStream("".getBytes(Charset.forName("UTF-8"))));
    /** The name ResourceBlockingClient uses for emptyResponse. */
    public static final WebResourceResponse EMPTY_RESPONSE = emptyResponse;

    /**
     * Public and mutable; every method reads it at call time, so replacing it affects later calls.
     */
    public FilterManager engine;

    public FilterController(FilterManager engine) {
        this.engine = engine;
    }

    /**
     * Validate whether the target is blocked by filter engine.
     *
     * @param url url for validation
     * @param mainUrl parent page url in which the request is queried
     * @return whether blocked or not
     */
    public boolean isBlocked(String url, String mainUrl) {
        // A null result, from an empty url or no match, means not blocked; a matched exception
        // rule also means not blocked.
        ElementRule filter = buildFilter(url, mainUrl);
        return filter != null && !filter.isException();
    }

    /**
     * Remove dynamic filter; Remove a filter from the custom file, cache and store
     *
     * @param raw filter in raw
     */
    public void removeFilter(String raw) {
        // Lines starting with '!' are comments in the filter-list syntax and are never treated as
        // filters.
        if (raw != null && !raw.isEmpty() && raw.charAt(0) != '!') {
            FilterManager engine = this.engine;
            if (!engine.updating) {
                Filter removed = null;
                // Cleared on every attempt, even when the raw text later proves invalid or absent.
                engine.lastUrl = null;
                FileProvider2 fileProvider = engine.fileProvider;
                File file;
                Filter filter;
                // The file must exist and the raw text must parse; otherwise nothing is removed.
                if (!raw.isEmpty() && raw.charAt(0) != '!' && (file = fileProvider.getFile()) != null
                        && (filter = FilterUtils.parseFilter(raw)) != null) {
                    // The provider's list is loaded on first use and then kept and edited in
                    // memory.
                    if (fileProvider.filters == null) {
                        fileProvider.filters = fileProvider.loadFilters();
                    }
                    // Removal relies on Filter equality. If the filter is absent, neither the file
                    // nor the caches change.
                    if (fileProvider.filters.remove(filter)) {
                        // rewrite the file into a hidden copy without the removed line, then replace it
                        File temp = new File(file.getParent(), "." + file.getName());
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp)));
                            // Copies each trimmed, non-blank line except those equal to raw, so
                            // every copy of the filter is dropped, and blank lines and surrounding
                            // whitespace go with it.
                            while (true) {
                                String line = reader.readLine();
                                if (line == null) {
                                    temp.renameTo(file);
                                    writer.close();
                                    reader.close();
                                    break;
                                }
                                String trimmed = line.trim();
                                if (!trimmed.equals(raw) && !trimmed.isEmpty()) {
                                    writer.write(trimmed);
                                    writer.newLine();
                                }
                            }
                        } catch (IOException ignored) {
                        }
                        removed = filter;
                    } else {
                        new StringBuilder().append("the filter is not in list, raw: ").append(raw).toString();
                    }
                } else {
                    new StringBuilder().append("The raw is not a valid filter, raw: ").append(raw).toString();
                }

                if (removed != null) {
                    // Network rules live in the cache under one 5-character key. Example: pattern
                    // "ads.example" has length 11, so last is 6 and keys "ads.e" through "ample"
                    // are tried, and the first key whose cached rule has the same pattern is
                    // removed. Patterns shorter than 5 characters return at once.
                    if (removed instanceof ElementRule) {
                        DomainRuleIndex cache = engine.cache;
                        ElementRule rule = (ElementRule) removed;
                        String pattern = rule.pattern;
                        // the cache is keyed by 5-character parts of the pattern
                        int last = pattern.length() - 5;
                        int index = -1;
                        String key;
                        ElementRule cached;
                        do {
                            if (++index > last) {
                                return;
                            }
                            key = pattern.substring(index, index + 5);
                            cached = cache.filtersByKey.get(key);
                        } while (cached == null || !pattern.equals(cached.pattern));
                        cache.filtersByKey.remove(key);
                        return;
                    }
                    // Selector rules are removed under each listed domain; null domains and those
                    // of 2 characters or fewer are skipped.
                    if (removed instanceof ElementFilter) {
                        ElementFilter element = (ElementFilter) removed;
                        CosmeticRuleStore store = (CosmeticRuleStore) engine.store;
                        String[] domains = element.domains;
                        if (domains != null && domains.length != 0) {
                            for (String domain : domains) {
                                if (domain == null || domain.length() <= 2) {
                                    continue;
                                }
                                store.removeSelectors(element.content, domain);
                            }
                            return;
                        }
                        // With no domains, the selectors are removed under the empty-string key
                        // used for rules without a domain.
                        store.removeSelectors(element.content, "");
                    }
                }
            }
        }
    }

    /**
     * Query the matched filter for url
     *
     * @param url     request url
     * @param main parent page url
     * @return the matched rule, or null when the url is empty or nothing matches
     */
    public ElementRule buildFilter(String url, String main) {
        FilterManager engine = this.engine;
        ElementRule filter = null;
        
        // Builds a mask of request-type flags from the scheme, from whether the request is the
        // page itself, and from the file extension, then lets the engine match against it.
        if (url != null && !url.isEmpty()) {
            // request type flags derived from the scheme and the file extension
            int mask = url.startsWith("ws") ? 0x2000 : 0;
            // The request counts as the page document only when the url equals main exactly.
            boolean doc = url.equals(main);

            if (doc) {
                mask |= 0x200;
            }

            String ext = FilterUtils.getExtension(url);
            if ("js".equals(ext)) mask |= 0x20;
            else if ("css".equals(ext)) mask |= 0x80;
            else if ("otf".equals(ext) || "ttf".equals(ext) || "ttc".equals(ext)
                    || "woff".equals(ext) || "woff2".equals(ext)) mask |= 0x800;
            else if("php".equals(ext)) {
                mask |= 0x10;
                if (!doc) {
                    mask |= 0x400 | 0x40 | 0x800 | 0x80 | 0x20;
                }
            } else {
                // Other extensions are resolved through their MIME type;
                // "application/octet-stream" is treated the same way as php.
                String mimeType = FilterUtils.getMimeType(ext);
                if (!"application/octet-stream".equals(mimeType)) {
                    mask |= FilterUtils.getFlags(mimeType);
                } else {
                    mask |= 0x10;
                    if (!doc) {
                        mask |= 0x400 | 0x40 | 0x800 | 0x80 | 0x20;
                    }
                }
            }
            filter = engine.findRule(url, mask, main);

        }
        
        return filter;
    }

    /**
     * Apply the filter configuration
     *
     * @param config filter configuration
     * @return whether the configuration is applied
     */
    public boolean applyConfig(String config) {
        boolean success = false;
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        JSONObject object = null;
        try {
            // A parse failure leaves object null, and the method returns false.
            object = new JSONObject(config);
        } catch (Exception ignored) {

        }
        if (object == null) {
            return false;
        }

        // Without a "custom" entry, nothing is written and false is returned.
        if (!object.isNull("custom")) {
            FilterManager engine = this.engine;
            String custom = object.optString("custom");
            File file = engine.fileProvider.getFile();
            boolean written = false;
            if (file != null) {
                // A non-empty custom text replaces the file's contents; an empty text deletes the
                // file, and written is then the result of the delete, so a missing file stops the
                // rest.
                String trimmed = custom != null ? custom.trim() : "";
                if (!trimmed.isEmpty()) {
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false)));
                        writer.write(trimmed);
                        written = true;
                    } catch (IOException ignored) {
                    }
                    if (written) {
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                    }
                } else {
                    written = file.delete();
                }
            }

            // Subscriptions are merged and the engine reloaded only after the custom file was
            // written or deleted.
            if (written) {
                // 2 when subscriptions were added and saved, otherwise 1
                int result;
                if (!object.isNull("subscribed")) {
                    List<Subscription> subscriptions = new ArrayList<>();
                    // Each line is parsed on its own; lines that Subscription.parse rejects with
                    // null are skipped.
                    String[] lines = object.optString("subscribed").split("\n");

                    for (String line : lines) {
                        Subscription subscription = Subscription.parse(line);
                        if (subscription != null) {
                            subscriptions.add(subscription);
                        }
                    }

                    SubscriptionFile subscriptionFile = this.engine.subscriptionFile;
                    String path = subscriptionFile.path;
                    boolean saved;
                    // The subscription file path must be non-empty and must not be a directory.
                    if (path != null && !path.isEmpty() && !new File(subscriptionFile.path).isDirectory()) {
                        int added = 0;
                        for (Subscription subscription : subscriptions) {
                            // Only subscriptions not already present are added, each with a fresh
                            // temp path derived from the subscription file path and a rule count
                            // of 0.
                            if (!subscriptionFile.subscriptions.contains(subscription)) {
                                subscription.path = AppUtils.newTempFilePath(subscriptionFile.path);
                                subscription.ruleCount = 0;
                                subscriptionFile.subscriptions.add(subscription);
                                added++;
                            }
                        }
                        // Saving happens only when at least one subscription was added. Example:
                        // three lines of which one is new gives added 1, a save, and result 2.
                        saved = added > 0 && subscriptionFile.save(subscriptionFile.subscriptions);
                    } else {
                        saved = false;
                    }
                    result = saved ? 2 : 1;
                } else {
                    result = 1;
                }

                // result is 1 or 2 here, so the engine reloads and true is returned either way.
                if (result > 0) {
                    this.engine.reload();
                }
                return result > 0 ? true : success;
            }
        }

        object.isNull("subscribed");
        return false;
    }

    /**
     * Add dynamic filter; Add a filter to the custom file, cache and store
     *
     * @param raw filter in raw
     */
    public void addFilter(String raw) {
        if (raw != null && !raw.isEmpty() && raw.charAt(0) != '!') {
            FilterManager engine = this.engine;
            if (!engine.updating) {
                Filter added = null;
                // Cleared on every attempt, even when the raw text later proves invalid or already
                // present.
                engine.lastUrl = null;
                FileProvider2 fileProvider = engine.fileProvider;
                File file;
                Filter filter;
                if (!raw.isEmpty() && raw.charAt(0) != '!' && (file = fileProvider.getFile()) != null
                        && (filter = FilterUtils.parseFilter(raw)) != null) {
                    if (fileProvider.filters == null) {
                        fileProvider.filters = fileProvider.loadFilters();
                    }
                    // A filter equal to one already in the list leaves the file untouched and is
                    // not added to the engine.
                    if (!fileProvider.filters.contains(filter)) {
                        fileProvider.filters.add(filter);
                        try {
                            // Opens the file in append mode and writes a newline first, so raw
                            // starts on its own line even without a trailing newline. Any blank
                            // line this leaves is dropped by removeFilter's rewrite.
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,
                                    true)));
                            writer.newLine();
                            writer.write(raw);
                            writer.flush();
                            writer.close();
                        } catch (IOException ignored) {
                        }
                        added = filter;
                    } else {
                        new StringBuilder().append("the filter is already in list, raw: ").append(raw).toString();
                    }
                } else {
                    new StringBuilder().append("The raw is not a valid filter, raw: ").append(raw).toString();
                }

                if (added != null) {
                    // Passes the parsed filter, not the raw text, to the engine.
                    engine.addRule(added);
                }
            }
        }
    }
}
