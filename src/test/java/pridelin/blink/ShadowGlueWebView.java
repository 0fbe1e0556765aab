package pridelin.blink;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test host: Robolectric's WebView has no APK class loader, so androidx.webkit can't reach the
 * WebView's support-library glue (org.chromium.support_lib_glue, among the tests). This one loads
 * it from the tests' class path.
 */
@Implements(WebView.class)
public class ShadowGlueWebView extends ShadowWebView {
    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return ShadowGlueWebView.class.getClassLoader();
    }
}
