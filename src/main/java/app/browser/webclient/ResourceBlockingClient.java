/*
 * Intercepts every resource request a browser tab makes and decides whether to answer it locally
 * or let it go to the network. Three cases are served from memory: a generated element-hiding
 * stylesheet, a fixed language list for one translation request, and blocked requests. Blocked
 * requests get an empty body, a blank image, or a warning page that shows the matching rule. After
 * each decision, the URL is recorded in the tab's LoadState from the shared registry.
 * onPageStarted resets that state, and both the intercept and progress callbacks refresh the host
 * fragment's blocker UI from it.
 */
package app.browser.webclient;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import pridelin.blink.R;

import app.browser2.BlockerSession;
import app.browser2.BrowserFragment;
import app.cache.ContentTypeFetcher;
import app.cache.LoadState;
import app.cache.LoadStateRegistry;
import app.cache.UrlCollector;
import app.config2.CloudConfig;
import app.config.ParsedUrl;
import app.net.PageHtml;
import app.util2.BrowserUtils;
import app.filter.FilterController;
import adblock.rule.ElementRule;
import adblock.rule.manager.FilterManager;
import adblock.store.CosmeticRuleStore;
import adblock.util.FilterUtils;
import app.webview.client.WebEventListener;
import app.url.UrlUtils;
import app.browser.tab.BrowserWebView;

/**
 * Intercepts requests for a BrowserWebView and keeps per-tab load bookkeeping in the registry,
 * keyed by the view's tab id. The host is cast to BrowserFragment in every callback, so a
 * BlockerHost that is not a BrowserFragment fails at the first request.
 */
public class ResourceBlockingClient extends WebEventListener {

    /**
     * Holds one LoadState per tab id. onPageStarted resets it, onLoadProgressChanged updates it,
     * and shouldInterceptRequest reads it to decide whether to collect a URL.
     */
    public final LoadStateRegistry registry;
    /**
     * Owner of the blocker session and the UI refresh. It is cast to BrowserFragment wherever it
     * is used, so only a BrowserFragment works here.
     */
    public final BlockerHost host;

    /**
     * Both references are stored unchanged and are used from the WebView's request and page
     * callbacks.
     */
    public ResourceBlockingClient(LoadStateRegistry registry, BlockerHost host) {
        this.registry = registry;
        this.host = host;
    }

    /**
     * 屏蔽并替换请求结果
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(BrowserWebView webView, WebResourceRequest request,
                                                      String url, String mainUrl) {
        // The session supplies the filter engine, the site-blocking check, the counters, the
        // exempt hosts and the Context for the whole call.
        final BlockerSession session = ((BrowserFragment) host).blockerSession;
        // Stays null when the request should go to the network; it is assigned on every path
        // before the bookkeeping below reads it.
        WebResourceResponse response;
        // This marker URL is the page's request for the generated hiding stylesheet. It is matched
        // by substring, so any query string or path prefix still hits this branch.
        if (url != null && url.contains("blink_inject_blocker.css")) {
            StringBuilder _data = new StringBuilder();
            final FilterManager _engine = session.filterController.engine;
            String cssData = null;
            // While the engine is updating its rules, no CSS is built and the request is answered
            // with the shared empty response.
            if (!_engine.updating) {
                // The host is derived from the stylesheet URL itself, so each page's injected link
                // decides which host's rules it receives.
                final String _host = FilterUtils.normalize(url);
                if (_host != null && !_host.isEmpty()) {
                    final CosmeticRuleStore _store = (CosmeticRuleStore) _engine.store;
                    // The selectors map is keyed by host. A "~" prefix holds that host's
                    // exceptions, and the empty key holds rules that apply everywhere.
                    String[] _hostRules = _store.selectors.get(_host);
                    String[] _hostExceptions = _store.selectors.get("~" + _host);
                    String _domain = FilterUtils.domainSuffix(_host);
                    String[] _domainRules;
                    String[] _domainExceptions;
                    // When the domain suffix equals the host, its lookups are skipped so the same
                    // entries are not merged or excluded twice.
                    if (_host.equals(_domain)) {
                        _domainRules = null;
                        _domainExceptions = null;
                    } else {
                        _domainRules = _store.selectors.get(_domain);
                        _domainExceptions = _store.selectors.get("~" + _domain);
                    }
                    // Global rules have no matching exception key, so only host and domain
                    // exceptions can remove them.
                    String[] _globalRules = _store.selectors.get("");
                    // 合并主机、主域名与通用的隐藏规则，再去掉对应的例外规则
                    HashSet<String> _selectors = null;
                    // A set is only created if at least one rule array is non-empty, so a site
                    // with no rules costs no allocation.
                    if (_hostRules != null && _hostRules.length != 0 || _domainRules != null && _domainRules.length != 0
                            || _globalRules != null && _globalRules.length != 0) {
                        // A HashSet removes duplicates across the three rule sources, so a
                        // selector listed for both host and domain appears once. The CSS order
                        // follows the set's iteration order.
                        _selectors = new HashSet<>();
                        if (_hostRules != null) {
                            _selectors.addAll(Arrays.asList(_hostRules));
                        }
                        if (_domainRules != null) {
                            _selectors.addAll(Arrays.asList(_domainRules));
                        }
                        if (_globalRules != null) {
                            _selectors.addAll(Arrays.asList(_globalRules));
                        }
                        // Exceptions are removed only after all additions. A host exception
                        // therefore also cancels the same selector when it comes from the domain
                        // or global list.
                        if (_hostExceptions != null) {
                            for (String _exception : _hostExceptions) {
                                _selectors.remove(_exception);
                            }
                        }
                        if (_domainExceptions != null) {
                            for (String _exception : _domainExceptions) {
                                _selectors.remove(_exception);
                            }
                        }
                    }
                    if (_selectors != null && !_selectors.isEmpty()) {
                        StringBuilder _css = new StringBuilder();
                        // Each selector becomes its own rule, for example ".ad" becomes
                        // ".ad{display: none !important}". One invalid selector therefore does not
                        // void the others.
                        for (String _selector : _selectors) {
                            _css.append(_selector);
                            _css.append("{display: none !important}\n");
                        }
                        cssData = _css.toString();
                    }
                }
            }
            if (cssData != null) {
                _data.append(cssData);
            }
            // An empty result falls back to FilterController.EMPTY_RESPONSE rather than a
            // zero-length stylesheet response.
            if (_data.length() > 0) {
                byte[] bytes = _data.toString().getBytes(Charset.forName("UTF-8"));
                InputStream inputStream = new ByteArrayInputStream(bytes);
                response = new WebResourceResponse("text/css", "UTF-8", inputStream);
                final Map<String, String> headers = new HashMap<>();
                // The no-store and expiry headers stop the browser from reusing an old stylesheet
                // after the rules change. The wildcard origin lets a page of any origin load it.
                headers.put("Cache-Control", "no-cache,no-store,must-revalidate");
                headers.put("Pragma", "no-cache");
                headers.put("Expires", "0");
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Content-Type", "text/css");
                response.setResponseHeaders(headers);
            } else {
                response = FilterController.EMPTY_RESPONSE;
            }
        } else if(url != null && url.contains("://translate-pa.googleapis.com/v1/supportedLanguages?client=tee&display_language=zh-CN")){
            // 返回内置的翻译语言列表
            String _data = "callback({\"sourceLanguages\":[{\"language\":\"auto\",\"name\":\"检测语言\"},{\"language\":\"sq\",\"name\":\"阿尔巴尼亚语\"},{\"language\":\"ar\",\"name\":\"阿拉伯语\"},{\"language\":\"am\",\"name\":\"阿姆哈拉语\"},{\"language\":\"az\",\"name\":\"阿塞拜疆语\"},{\"language\":\"ga\",\"name\":\"爱尔兰语\"},{\"language\":\"et\",\"name\":\"爱沙尼亚语\"},{\"language\":\"or\",\"name\":\"奥利亚语\"},{\"language\":\"eu\",\"name\":\"巴斯克语\"},{\"language\":\"be\",\"name\":\"白俄罗斯语\"},{\"language\":\"bg\",\"name\":\"保加利亚语\"},{\"language\":\"is\",\"name\":\"冰岛语\"},{\"language\":\"pl\",\"name\":\"波兰语\"},{\"language\":\"bs\",\"name\":\"波斯尼亚语\"},{\"language\":\"fa\",\"name\":\"波斯语\"},{\"language\":\"af\",\"name\":\"布尔语(南非荷兰语)\"},{\"language\":\"tt\",\"name\":\"鞑靼语\"},{\"language\":\"da\",\"name\":\"丹麦语\"},{\"language\":\"de\",\"name\":\"德语\"},{\"language\":\"ru\",\"name\":\"俄语\"},{\"language\":\"fr\",\"name\":\"法语\"},{\"language\":\"tl\",\"name\":\"菲律宾语\"},{\"language\":\"fi\",\"name\":\"芬兰语\"},{\"language\":\"fy\",\"name\":\"弗里西语\"},{\"language\":\"km\",\"name\":\"高棉语\"},{\"language\":\"ka\",\"name\":\"格鲁吉亚语\"},{\"language\":\"gu\",\"name\":\"古吉拉特语\"},{\"language\":\"kk\",\"name\":\"哈萨克语\"},{\"language\":\"ht\",\"name\":\"海地克里奥尔语\"},{\"language\":\"ko\",\"name\":\"韩语\"},{\"language\":\"ha\",\"name\":\"豪萨语\"},{\"language\":\"nl\",\"name\":\"荷兰语\"},{\"language\":\"ky\",\"name\":\"吉尔吉斯语\"},{\"language\":\"gl\",\"name\":\"加利西亚语\"},{\"language\":\"ca\",\"name\":\"加泰罗尼亚语\"},{\"language\":\"cs\",\"name\":\"捷克语\"},{\"language\":\"kn\",\"name\":\"卡纳达语\"},{\"language\":\"co\",\"name\":\"科西嘉语\"},{\"language\":\"hr\",\"name\":\"克罗地亚语\"},{\"language\":\"ku\",\"name\":\"库尔德语\"},{\"language\":\"la\",\"name\":\"拉丁语\"},{\"language\":\"lv\",\"name\":\"拉脱维亚语\"},{\"language\":\"lo\",\"name\":\"老挝语\"},{\"language\":\"lt\",\"name\":\"立陶宛语\"},{\"language\":\"lb\",\"name\":\"卢森堡语\"},{\"language\":\"rw\",\"name\":\"卢旺达语\"},{\"language\":\"ro\",\"name\":\"罗马尼亚语\"},{\"language\":\"mg\",\"name\":\"马尔加什语\"},{\"language\":\"mt\",\"name\":\"马耳他语\"},{\"language\":\"mr\",\"name\":\"马拉地语\"},{\"language\":\"ml\",\"name\":\"马拉雅拉姆语\"},{\"language\":\"ms\",\"name\":\"马来语\"},{\"language\":\"mk\",\"name\":\"马其顿语\"},{\"language\":\"mi\",\"name\":\"毛利语\"},{\"language\":\"mn\",\"name\":\"蒙古语\"},{\"language\":\"bn\",\"name\":\"孟加拉语\"},{\"language\":\"my\",\"name\":\"缅甸语\"},{\"language\":\"hmn\",\"name\":\"苗语\"},{\"language\":\"xh\",\"name\":\"南非科萨语\"},{\"language\":\"zu\",\"name\":\"南非祖鲁语\"},{\"language\":\"ne\",\"name\":\"尼泊尔语\"},{\"language\":\"no\",\"name\":\"挪威语\"},{\"language\":\"pa\",\"name\":\"旁遮普语\"},{\"language\":\"pt\",\"name\":\"葡萄牙语\"},{\"language\":\"ps\",\"name\":\"普什图语\"},{\"language\":\"ny\",\"name\":\"齐切瓦语\"},{\"language\":\"ja\",\"name\":\"日语\"},{\"language\":\"sv\",\"name\":\"瑞典语\"},{\"language\":\"sm\",\"name\":\"萨摩亚语\"},{\"language\":\"sr\",\"name\":\"塞尔维亚语\"},{\"language\":\"st\",\"name\":\"塞索托语\"},{\"language\":\"si\",\"name\":\"僧伽罗语\"},{\"language\":\"eo\",\"name\":\"世界语\"},{\"language\":\"sk\",\"name\":\"斯洛伐克语\"},{\"language\":\"sl\",\"name\":\"斯洛文尼亚语\"},{\"language\":\"sw\",\"name\":\"斯瓦希里语\"},{\"language\":\"gd\",\"name\":\"苏格兰盖尔语\"},{\"language\":\"ceb\",\"name\":\"宿务语\"},{\"language\":\"so\",\"name\":\"索马里语\"},{\"language\":\"tg\",\"name\":\"塔吉克语\"},{\"language\":\"te\",\"name\":\"泰卢固语\"},{\"language\":\"ta\",\"name\":\"泰米尔语\"},{\"language\":\"th\",\"name\":\"泰语\"},{\"language\":\"tr\",\"name\":\"土耳其语\"},{\"language\":\"tk\",\"name\":\"土库曼语\"},{\"language\":\"cy\",\"name\":\"威尔士语\"},{\"language\":\"ug\",\"name\":\"维吾尔语\"},{\"language\":\"ur\",\"name\":\"乌尔都语\"},{\"language\":\"uk\",\"name\":\"乌克兰语\"},{\"language\":\"uz\",\"name\":\"乌兹别克语\"},{\"language\":\"es\",\"name\":\"西班牙语\"},{\"language\":\"iw\",\"name\":\"希伯来语\"},{\"language\":\"el\",\"name\":\"希腊语\"},{\"language\":\"haw\",\"name\":\"夏威夷语\"},{\"language\":\"sd\",\"name\":\"信德语\"},{\"language\":\"hu\",\"name\":\"匈牙利语\"},{\"language\":\"sn\",\"name\":\"修纳语\"},{\"language\":\"hy\",\"name\":\"亚美尼亚语\"},{\"language\":\"ig\",\"name\":\"伊博语\"},{\"language\":\"it\",\"name\":\"意大利语\"},{\"language\":\"yi\",\"name\":\"意第绪语\"},{\"language\":\"hi\",\"name\":\"印地语\"},{\"language\":\"su\",\"name\":\"印尼巽他语\"},{\"language\":\"id\",\"name\":\"印尼语\"},{\"language\":\"jw\",\"name\":\"印尼爪哇语\"},{\"language\":\"en\",\"name\":\"英语\"},{\"language\":\"yo\",\"name\":\"约鲁巴语\"},{\"language\":\"vi\",\"name\":\"越南语\"},{\"language\":\"zh-CN\",\"name\":\"中文\"}],\"targetLanguages\":[{\"language\":\"sq\",\"name\":\"阿尔巴尼亚语\"},{\"language\":\"ar\",\"name\":\"阿拉伯语\"},{\"language\":\"am\",\"name\":\"阿姆哈拉语\"},{\"language\":\"az\",\"name\":\"阿塞拜疆语\"},{\"language\":\"ga\",\"name\":\"爱尔兰语\"},{\"language\":\"et\",\"name\":\"爱沙尼亚语\"},{\"language\":\"or\",\"name\":\"奥利亚语\"},{\"language\":\"eu\",\"name\":\"巴斯克语\"},{\"language\":\"be\",\"name\":\"白俄罗斯语\"},{\"language\":\"bg\",\"name\":\"保加利亚语\"},{\"language\":\"is\",\"name\":\"冰岛语\"},{\"language\":\"pl\",\"name\":\"波兰语\"},{\"language\":\"bs\",\"name\":\"波斯尼亚语\"},{\"language\":\"fa\",\"name\":\"波斯语\"},{\"language\":\"af\",\"name\":\"布尔语(南非荷兰语)\"},{\"language\":\"tt\",\"name\":\"鞑靼语\"},{\"language\":\"da\",\"name\":\"丹麦语\"},{\"language\":\"de\",\"name\":\"德语\"},{\"language\":\"ru\",\"name\":\"俄语\"},{\"language\":\"fr\",\"name\":\"法语\"},{\"language\":\"tl\",\"name\":\"菲律宾语\"},{\"language\":\"fi\",\"name\":\"芬兰语\"},{\"language\":\"fy\",\"name\":\"弗里西语\"},{\"language\":\"km\",\"name\":\"高棉语\"},{\"language\":\"ka\",\"name\":\"格鲁吉亚语\"},{\"language\":\"gu\",\"name\":\"古吉拉特语\"},{\"language\":\"kk\",\"name\":\"哈萨克语\"},{\"language\":\"ht\",\"name\":\"海地克里奥尔语\"},{\"language\":\"ko\",\"name\":\"韩语\"},{\"language\":\"ha\",\"name\":\"豪萨语\"},{\"language\":\"nl\",\"name\":\"荷兰语\"},{\"language\":\"ky\",\"name\":\"吉尔吉斯语\"},{\"language\":\"gl\",\"name\":\"加利西亚语\"},{\"language\":\"ca\",\"name\":\"加泰罗尼亚语\"},{\"language\":\"cs\",\"name\":\"捷克语\"},{\"language\":\"kn\",\"name\":\"卡纳达语\"},{\"language\":\"co\",\"name\":\"科西嘉语\"},{\"language\":\"hr\",\"name\":\"克罗地亚语\"},{\"language\":\"ku\",\"name\":\"库尔德语\"},{\"language\":\"la\",\"name\":\"拉丁语\"},{\"language\":\"lv\",\"name\":\"拉脱维亚语\"},{\"language\":\"lo\",\"name\":\"老挝语\"},{\"language\":\"lt\",\"name\":\"立陶宛语\"},{\"language\":\"lb\",\"name\":\"卢森堡语\"},{\"language\":\"rw\",\"name\":\"卢旺达语\"},{\"language\":\"ro\",\"name\":\"罗马尼亚语\"},{\"language\":\"mg\",\"name\":\"马尔加什语\"},{\"language\":\"mt\",\"name\":\"马耳他语\"},{\"language\":\"mr\",\"name\":\"马拉地语\"},{\"language\":\"ml\",\"name\":\"马拉雅拉姆语\"},{\"language\":\"ms\",\"name\":\"马来语\"},{\"language\":\"mk\",\"name\":\"马其顿语\"},{\"language\":\"mi\",\"name\":\"毛利语\"},{\"language\":\"mn\",\"name\":\"蒙古语\"},{\"language\":\"bn\",\"name\":\"孟加拉语\"},{\"language\":\"my\",\"name\":\"缅甸语\"},{\"language\":\"hmn\",\"name\":\"苗语\"},{\"language\":\"xh\",\"name\":\"南非科萨语\"},{\"language\":\"zu\",\"name\":\"南非祖鲁语\"},{\"language\":\"ne\",\"name\":\"尼泊尔语\"},{\"language\":\"no\",\"name\":\"挪威语\"},{\"language\":\"pa\",\"name\":\"旁遮普语\"},{\"language\":\"pt\",\"name\":\"葡萄牙语\"},{\"language\":\"ps\",\"name\":\"普什图语\"},{\"language\":\"ny\",\"name\":\"齐切瓦语\"},{\"language\":\"ja\",\"name\":\"日语\"},{\"language\":\"sv\",\"name\":\"瑞典语\"},{\"language\":\"sm\",\"name\":\"萨摩亚语\"},{\"language\":\"sr\",\"name\":\"塞尔维亚语\"},{\"language\":\"st\",\"name\":\"塞索托语\"},{\"language\":\"si\",\"name\":\"僧伽罗语\"},{\"language\":\"eo\",\"name\":\"世界语\"},{\"language\":\"sk\",\"name\":\"斯洛伐克语\"},{\"language\":\"sl\",\"name\":\"斯洛文尼亚语\"},{\"language\":\"sw\",\"name\":\"斯瓦希里语\"},{\"language\":\"gd\",\"name\":\"苏格兰盖尔语\"},{\"language\":\"ceb\",\"name\":\"宿务语\"},{\"language\":\"so\",\"name\":\"索马里语\"},{\"language\":\"tg\",\"name\":\"塔吉克语\"},{\"language\":\"te\",\"name\":\"泰卢固语\"},{\"language\":\"ta\",\"name\":\"泰米尔语\"},{\"language\":\"th\",\"name\":\"泰语\"},{\"language\":\"tr\",\"name\":\"土耳其语\"},{\"language\":\"tk\",\"name\":\"土库曼语\"},{\"language\":\"cy\",\"name\":\"威尔士语\"},{\"language\":\"ug\",\"name\":\"维吾尔语\"},{\"language\":\"ur\",\"name\":\"乌尔都语\"},{\"language\":\"uk\",\"name\":\"乌克兰语\"},{\"language\":\"uz\",\"name\":\"乌兹别克语\"},{\"language\":\"es\",\"name\":\"西班牙语\"},{\"language\":\"iw\",\"name\":\"希伯来语\"},{\"language\":\"el\",\"name\":\"希腊语\"},{\"language\":\"haw\",\"name\":\"夏威夷语\"},{\"language\":\"sd\",\"name\":\"信德语\"},{\"language\":\"hu\",\"name\":\"匈牙利语\"},{\"language\":\"sn\",\"name\":\"修纳语\"},{\"language\":\"hy\",\"name\":\"亚美尼亚语\"},{\"language\":\"ig\",\"name\":\"伊博语\"},{\"language\":\"it\",\"name\":\"意大利语\"},{\"language\":\"yi\",\"name\":\"意第绪语\"},{\"language\":\"hi\",\"name\":\"印地语\"},{\"language\":\"su\",\"name\":\"印尼巽他语\"},{\"language\":\"id\",\"name\":\"印尼语\"},{\"language\":\"jw\",\"name\":\"印尼爪哇语\"},{\"language\":\"en\",\"name\":\"英语\"},{\"language\":\"yo\",\"name\":\"约鲁巴语\"},{\"language\":\"vi\",\"name\":\"越南语\"},{\"language\":\"zh-TW\",\"name\":\"中文（繁体）\"},{\"language\":\"zh-CN\",\"name\":\"中文（简体）\"}]});";
            // The language list above is wrapped in callback(...), so it is returned as
            // text/javascript. The page's script receives it as if from the network, and the
            // request never leaves the device.
            byte[] bytes = _data.getBytes(Charset.forName("UTF-8"));
            InputStream inputStream = new ByteArrayInputStream(bytes);
            response = new WebResourceResponse("text/javascript", "UTF-8", inputStream);
            final Map<String, String> headers = new HashMap<>();
            headers.put("Cache-Control", "no-cache");
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Content-Type", "text/javascript");
            response.setResponseHeaders(headers);
        } else {
            // This is the general case. The request is blocked if the fixed image URL matches or
            // the filter engine finds a non-exception rule. A non-null response then replaces the
            // network result.
            boolean isBlocked=false;
            // This single URL is always blocked, on every site. It skips the site check below and
            // so never adds to the request counter or delay total.
            if ("https://www.google.com/images/cleardot.gif".equals(url)) {
                isBlocked = true;
            } else if (url != null && !UrlUtils.isFileUrl(url) && !UrlUtils.isFileUrl(mainUrl) && session.isSiteBlocked(UrlUtils.getHost(mainUrl))) {
                // With a request object, the type-aware engine lookup is used. Without one, only
                // the URL and page URL reach filterController.isBlocked.
                if (request != null) {
                    final FilterManager _engine = session.filterController.engine;
                    ElementRule _rule = null;
                    if (request.getUrl() != null) {
                        final String _requestUrl = request.getUrl().toString();
                        // 根据请求的类型计算规则匹配标志
                        int _type = 0;
                        boolean _mainFrame = false;
                        // The document type applies only when the main-frame request is for the
                        // page URL itself. Main-frame redirects to other URLs get no document bit.
                        if (request.isForMainFrame() && _requestUrl.equals(mainUrl)) {
                            _type = 512;
                            _mainFrame = true;
                        }
                        if (_requestUrl.startsWith("ws")) {
                            _type |= 0x2000;
                        }
                        if ("XMLHttpRequest".equals(request.getRequestHeaders().get("X-Requested-With"))) {
                            _type |= 0x4000;
                        }
                        // The type comes first from the file extension, since script, stylesheet
                        // and font extensions each map to one bit.
                        final String _ext = FilterUtils.getExtension(_requestUrl);
                        if ("js".equals(_ext)) {
                            _type |= 0x20;
                        } else if ("css".equals(_ext)) {
                            _type |= 0x80;
                        } else if ("otf".equals(_ext) || "ttf".equals(_ext) || "ttc".equals(_ext)
                                || "woff".equals(_ext) || "woff2".equals(_ext)) {
                            _type |= 0x800;
                        } else {
                            // PHP URLs and generic octet-stream types say nothing about content,
                            // so they skip the MIME lookup and fall through to the main-frame or
                            // Accept-header checks.
                            final String _mimeType = "php".equals(_ext) ? null : FilterUtils.getMimeType(_ext);
                            if (!"php".equals(_ext) && !"application/octet-stream".equals(_mimeType)) {
                                _type |= FilterUtils.getFlags(_mimeType);
                            } else if (_mainFrame) {
                                _type |= 0x10;
                            } else {
                                final String _accept = request.getRequestHeaders().get("Accept");
                                if (_accept == null || "*/*".equals(_accept)) {
                                    _type |= 0x10 | 0x400 | 0x40 | 0x800 | 0x80 | 0x20;
                                } else {
                                    int _comma = _accept.indexOf(',');
                                    _type |= FilterUtils.getFlags(_comma > 0 ? _accept.substring(0, _comma).trim() : _accept);
                                }
                            }
                        }
                        // The engine is given the request URL, the computed mask and the page URL.
                        // The page URL lets domain-restricted and third-party rules be evaluated.
                        _rule = _engine.findRule(_requestUrl, _type, mainUrl);
                    }
                    // An exception rule wins over blocking. So a found rule blocks only when it is
                    // not an exception, and no rule means the request is allowed.
                    isBlocked = _rule != null && !_rule.isException();
                } else {
                    isBlocked = session.filterController.isBlocked(url, mainUrl);
                }
                if (isBlocked) {
                    // Each block raises the session counter and adds a delay figure derived from
                    // the URL's MD5 hex digest, so the same URL always adds the same amount.
                    session.requestCount++;
                    String urlHash = BrowserUtils.md5(url);
                    // Three 3-hex-digit slices, each 0 to 4095, are taken from the start, just
                    // before the midpoint and the end. They are averaged by halving their sum.
                    int _length = Integer.parseInt(urlHash.substring(0, 3), 16);
                    int _offset2 = Integer.parseInt(urlHash.substring(urlHash.length() / 2 - 3, urlHash.length() / 2), 16);
                    int _offset3 = Integer.parseInt(urlHash.substring(urlHash.length() - 3), 16);
                    int _offset = (_length + _offset2 + _offset3) / 2;
                    // Repeated halving brings the value to 80 or below. For example, slices 256,
                    // 512 and 768 give 1536/2 = 768, then 384, 192, 96 and finally 48.
                    while (_offset > 80) {
                        _offset /= 2;
                    }
                    session.delayTotal += _offset;
                }
            }
            if (isBlocked) {
                // A blocked subresource gets a substitute body. A blocked request for the page URL
                // itself falls to the warning-page branch.
                if(url == null || !url.equals(mainUrl)) {
                    // 获取后缀
                    String urlExt = "";
                    if (!TextUtils.isEmpty(url)) {
                        urlExt = url;
                        int urlExtIndex = urlExt.lastIndexOf("?");
                        if (urlExtIndex > -1) {
                            urlExt = urlExt.substring(0, urlExtIndex);
                        }
                        urlExtIndex = urlExt.lastIndexOf("/");
                        if (urlExtIndex > -1) {
                            urlExt = urlExt.substring(urlExtIndex);
                        }
                        urlExtIndex = urlExt.lastIndexOf(".");
                        if (urlExtIndex > -1) {
                            urlExt = urlExt.substring(urlExtIndex + 1);
                        }
                        // A result shorter than 2 or longer than 6 characters, or one with no dot,
                        // is discarded. A bare path such as "/api" therefore gets the empty
                        // response.
                        if (urlExt.length() >= 7 || urlExt.length() < 2 || urlExtIndex < 0) {
                            urlExt = "";
                        }
                    }
                    // An extension is treated as markup, style or script if it occurs anywhere in
                    // the "html|htm|css|js" string. Other extensions get a blank GIF, so image
                    // slots still receive a valid image.
                    if (!urlExt.isEmpty() && !"html|htm|css|js".contains(urlExt)) {
                        try {
                            AssetManager assetManager = session.contextProvider.getContext().getAssets();
                            InputStream inputStream = assetManager.open("empty.gif");
                            response = new WebResourceResponse("image/gif", "UTF-8", inputStream);
                        } catch (IOException e) {
                            response = FilterController.EMPTY_RESPONSE;
                        }
                    } else {
                        response = FilterController.EMPTY_RESPONSE;
                    }
                }
                else{
                    final String _mainHost = UrlUtils.getHost(mainUrl);
                    // For an exempt page host the response stays null, so the blocked document
                    // loads normally even though a rule matched.
                    if(!session.exemptHosts.contains(_mainHost)) {
                        final Context _ctx = session.contextProvider.getContext();
                        // The rule is looked up again here only to show it on the page. A null
                        // result leaves the rule text empty.
                        final ElementRule _filter = session.filterController.buildFilter(url, null);
                        String _filterStr;
                        if(_filter == null) {
                            _filterStr = "";
                        }
                        else{
                            // 还原命中的过滤规则文本
                            final StringBuilder _filterData = new StringBuilder();
                            // The low four option bits are flag bits rather than types, so the
                            // mask keeps only the type bits from 0x10 upward.
                            int _filterType = _filter.options & 0xFFF0;
                            int _bitCount = 0;
                            int _bits = _filterType;
                            // Each pass clears the lowest set bit, which counts the set type bits.
                            // For example, 0x60 (script plus image) takes two passes.
                            while (_bits > 0) {
                                _bits &= _bits - 1;
                                _bitCount ++;
                            }
                            // When more than five types are set, the text lists the missing types
                            // with "~" prefixes instead, which is shorter. With five or fewer, the
                            // set types are listed by name.
                            boolean _includeType = _bitCount > 5;
                            if (_filter.isException()) _filterData.append('@').append('@');
                            if (_filter.pattern.startsWith("|") || _filter.pattern.startsWith("http://") || _filter.pattern.startsWith("https://"))
                                _filterData.append('|');
                            _filterData.append(_filter.pattern);
                            // Bit 1 alone does not add an options section. Any other option bit,
                            // or a domain, starts the "$" list.
                            if ((_filter.options & ~1) != 0 || _filter.domain != null) {
                                _filterData.append('$');
                            }
                            if (_filterType != 0) {
                                // The two arrays are parallel: entry k of the bit table is
                                // rendered with entry k of the name table. Their order sets the
                                // order of the listed types.
                                int[] _filterTypes = new int[]{
                                        32, 16, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384
                                };
                                String [] _filterTypeFlagStrs = new String[]{
                                        "script","other","image","stylesheet","subdocument","document","media","font","popup","websocket","xmlhttprequest"
                                };
                                for (int k = 0, l = _filterTypes.length; k < l; k++) {
                                    // For example, a rule with only the script and image bits
                                    // gives "script,image". A rule with all but "other" set gives
                                    // "~other".
                                    if (_includeType && (_filterTypes[k] & _filterType) == 0) {
                                        _filterData.append('~').append( _filterTypeFlagStrs[k]).append(',');
                                    }
                                    if (!_includeType && (_filterTypes[k] & _filterType) == _filterTypes[k]) {
                                        _filterData.append( _filterTypeFlagStrs[k]).append(',');
                                    }
                                }
                            }
                            // Bit 2 and bit 4 are rendered as the third-party and ~third-party
                            // options. They are kept outside the 0xFFF0 type range.
                            if ((_filter.options & 2) == 2) {
                                _filterData.append("third-party,");
                            }
                            if ((_filter.options & 4) == 4) {
                                _filterData.append("~third-party,");
                            }
                            if (_filter.domain != null) {
                                _filterData.append("domain=").append(_filter.domain).append(',');
                            }
                            // Every option is appended with a trailing comma, so the last one is
                            // trimmed here. If only "$" was added, nothing is trimmed.
                            if (_filterData.lastIndexOf(",") == (_filterData.length() - 1)) {
                                _filterData.setLength(_filterData.length() - 1);
                            }
                            _filterStr = _filterData.toString();
                        }
                        String _data;
                        if (url.isEmpty()) {
                            _data = "";
                        } else {
                            // Colors follow the app's dark-mode setting. The page title is the
                            // blocked URL's host.
                            boolean isDarkMode = PageHtml.getSettings().isDarkMode();
                            String _pageHost = UrlUtils.getHost(url);
                            StringBuilder _html = new StringBuilder();
                            String _white = isDarkMode ? "#000" : "#fff";
                            String _dark = isDarkMode ? "#fff" : "#000";
                            String _fg_grey = isDarkMode ? "#303030" : "#e0e0e6";
                            _html.append("<html>")
                                    .append("<head><meta name=\"color-scheme\" content=\"light dark\"><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=true, minimal-ui\"><title>")
                                    .append(_pageHost)
                                    .append("</title><style>body{background:")
                                    .append(_white)
                                    .append(";color:")
                                    .append(_dark)
                                    .append(";text-align:center;margin:auto;padding:40px;box-sizing:border-box}.icon{width:100px;height:100px;text-align:center;margin:auto;fill:#dd4747}.btn{background-color:#5a5a5a;color:#fff;padding:8px 12px;border:none;border-radius:8px;stroke:none;size:15px;text-decoration:none;margin-top:36px;max-width:120px;font-size:15px}.text{font-size:15px;margin:16px 0 8px}.code{background-color:")
                                    .append(_fg_grey)
                                    .append(";font-family:monospace;font-size:13px;white-space:normal;word-break:break-all;padding:4px;margin:0 0 16px;line-height:1.5}.op{margin-top:32px}</style></head>")
                                    .append("<body><div class=\"icon\"><svg viewBox=\"0 0 1794 1664\"><path d=\"m 1025.0139,1375 0,-190 q 0,-14 -9.5,-23.5 -9.5,-9.5 -22.5,-9.5 l -192,0 q -13,0 -22.5,9.5 -9.5,9.5 -9.5,23.5 l 0,190 q 0,14 9.5,23.5 9.5,9.5 22.5,9.5 l 192,0 q 13,0 22.5,-9.5 9.5,-9.5 9.5,-23.5 z m -2,-374 18,-459 q 0,-12 -10,-19 -13,-11 -24,-11 l -220,0 q -11,0 -24,11 -10,7 -10,21 l 17,457 q 0,10 10,16.5 10,6.5 24,6.5 l 185,0 q 14,0 23.5,-6.5 9.5,-6.5 10.5,-16.5 z m -14,-934 768,1408 q 35,63 -2,126 -17,29 -46.5,46 -29.5,17 -63.5,17 l -1536,0 q -34,0 -63.5,-17 -29.5,-17 -46.5,-46 -37,-63 -2,-126 L 785.01389,67 q 17,-31 47,-49 30,-18 65,-18 35,0 65,18 30,18 47,49 z\"></path></svg></div><p class=\"text\">")
                                    .append(_ctx.getString(R.string.na))
                                    .append("</p><p class=\"code\">")
                                    .append(TextUtils.htmlEncode(url))
                                    .append("</p><p class=\"text\">")
                                    .append(_ctx.getString(R.string.nb))
                                    .append("</p><p class=\"code\">")
                                    .append(TextUtils.htmlEncode(_filterStr))
                                    .append("</p><div class=\"op\"><a class=\"btn\" href=\"blink://blocker?jump=")
                                    .append(Uri.encode(url))
                                    .append("\">")
                                    .append(_ctx.getString(R.string.d0))
                                    .append("</a></div>")
                                    .append("</body>")
                                    .append("</html>");
                            _data = _html.toString();
                        }
                        // The warning page is served as text/html with no-cache, so reopening the
                        // URL runs the filter again instead of showing a stored page.
                        byte[] bytes = _data.getBytes(Charset.forName("UTF-8"));
                        InputStream inputStream = new ByteArrayInputStream(bytes);
                        response = new WebResourceResponse("text/html", "UTF-8", inputStream);
                        final Map<String, String> headers = new HashMap<>();
                        headers.put("Cache-Control", "no-cache");
                        headers.put("Access-Control-Allow-Origin", "*");
                        headers.put("Content-Type", "text/html");
                        response.setResponseHeaders(headers);
                    }
                    else{
                        // An exempt host gets null, which means the WebView fetches the page from
                        // the network as usual.
                        response = null;
                    }
                }
            } else{
                response = null;
            }
        }
        // Bookkeeping is skipped for the app's own known pages and for the injected stylesheet.
        // Those requests reach the log line and return from there.
        if(!PageHtml.isKnownPage(webView.getContext(), url) && !url.contains("blink_inject_blocker.css")) {
            final int _tabId = webView.getTabId();
            final int _id = webView.getId();
            final String _method = request != null ? request.getMethod() : "GET";
            // Without a request object, the URL is treated as a header-less GET for the
            // content-type lookup.
            final Map<String, String> _requestHeaders = request != null ? request.getRequestHeaders() : new HashMap<String, String>();
            // Any non-null response is recorded as blocked, including substituted images and empty
            // bodies.
            final boolean _blocked = response != null;
            final LoadState _state = registry.getState(_tabId);
            // URLs are collected only when this view's id matches the lastState recorded by
            // onPageStarted. Requests from a view that did not start the current page load are
            // ignored.
            if (_id == _state.lastState) {
                final ParsedUrl _parsedUrl = new ParsedUrl(url, _blocked);
                final ContentTypeFetcher _fetcher = new ContentTypeFetcher(_state, url, _method, _requestHeaders);
                // The content-type fetch runs on the IO scheduler, so the intercept callback never
                // waits for the network. The collector adds its result to the tab's state when it
                // finishes.
                Observable.create(_fetcher).subscribeOn(Schedulers.io()).subscribe(new UrlCollector(_state, _parsedUrl));
            }
            // The UI refresh gets the inverse of the tab state's shouldReload. It is skipped for
            // views that are not on screen.
            final boolean _needEmulate = !_state.shouldReload();
            if (webView.isShown()) ((BrowserFragment) host).updateBlockerUi(_needEmulate);
            return response;
        }
        // Only the known-page and stylesheet requests reach this point. The log shows the MIME
        // type, or "null", followed directly by the URL.
        Log.d("inject", (response == null ? "null" : response.getMimeType()) + url);
        return response;
    }

    /**
     * 加载进度变化回调
     */
    @Override
    public void onLoadProgressChanged(final BrowserWebView webView, int progress) {
        // A null view is ignored, since the tab id lookup below needs it.
        if (webView == null) return;
        // Only progress values with the low bit set trigger the UI update. For example, 99 does
        // and 100 does not.
        final boolean _progressDone = (progress&1)==1;

        final LoadState _state = registry.getState(webView.getTabId());
        // The current view id is recorded on every progress call, even when no UI update follows.
        _state.currentState = webView.getId();

        if(_progressDone) {
            // The registry's needsWork result for this tab is passed straight to the blocker UI
            // refresh.
            final boolean initiallyLoaded = registry.needsWork(webView.getTabId());
            ((BrowserFragment) host).updateBlockerUi(initiallyLoaded);
        }
    }

    /**
     * 页面开始加载回调
     *
     * <p>在页面开始加载时重置该标签页的加载状态</p>
     *
     * @param webView WebView 实例
     * @param url     开始加载的 URL
     * @param favicon 网站图标（本方法中未使用）
     * @see LoadStateRegistry#getState(int)
     */
    @Override
    public void onPageStarted(BrowserWebView webView, String url, Bitmap favicon) {
        final LoadState _state = registry.getState(webView.getTabId());
        final int _id = webView.getId();
        // Clearing pending URLs and the loaded flag starts the new page with empty bookkeeping.
        // Setting lastState to this view's id is what lets shouldInterceptRequest collect its
        // requests.
        _state.pending.clear();
        _state.loaded = false;
        _state.lastState = _id;

        final CloudConfig _config = CloudConfig.getInstance();
        // The failed flag is true exactly when the page host matches an entry of the cloud
        // config's sniffer white list. It is recomputed at each page start.
        _state.failed = _config.matchesAny(_config.snifferWhiteList, _config.extractHost(url));
    }

    /**
     * 屏蔽器宿主接口
     * <p>
     * 由宿主Fragment实现此接口。
     */
    public interface BlockerHost {
    }
}
