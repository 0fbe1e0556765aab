/*
 * Holds server endpoint strings in two-element arrays. In the terms and privacy arrays the two
 * entries differ only by language path segment. In the other arrays both entries are the same
 * string.
 */
package app.browser;

public class ServerUrls {
    public static final String[] userUrls = {"https://service.example/api/user?", "https://service.example/api/user?"};
    public static final String[] updateUrls = {"https://service.example/api/update", "https://service.example/api/update"};
    public static final String[] termsUrls = {"https://service.example/en/docs/terms-of-use.html", "https://service.example/zh-cn/docs/terms-of-use.html"};
    public static final String[] privacyUrls = {"https://service.example/en/docs/privacy-policy.html", "https://service.example/zh-cn/docs/privacy-policy.html"};
    public static final String[] syncUrls = {"https://service.example/api/sync?", "https://service.example/api/sync?"};
}
