package app.browser2;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

/**
 * The answer of the site settings screen opened from page info for host: a changed setting
 * ("changed") reloads the page so that it applies. The listener is cleared after one answer.
 */
public class DomainResultListener implements FragmentResultListener {
    public final BrowserFragment browser;
    public final String host;

    public DomainResultListener(BrowserFragment browser, String host) {
        this.browser = browser;
        this.host = host;
    }

    @Override
    public void onFragmentResult(String key, Bundle result) {
        browser.getParentFragmentManager().clearFragmentResultListener("domain");
        if (result.containsKey("changed") && host.equals(app.url.UrlUtils.getHost(browser.getCurrentUrl()))) {
            browser.reload();
        }
    }
}
