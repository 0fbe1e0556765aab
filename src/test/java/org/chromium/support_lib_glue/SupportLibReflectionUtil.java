/*
 * Builds dynamic-proxy handlers standing in for the provider factory. The outer handler answers
 * getSupportedFeatures with the two darkening features and getWebkitToCompatConverter with a
 * converter. The converter accepts only convertSettings and returns, for that WebSettings, a
 * handler that gets and sets two values kept in DARKENING. Every other method name throws
 * UnsupportedOperationException.
 */
package org.chromium.support_lib_glue;

import android.webkit.WebSettings;

import java.lang.reflect.InvocationHandler;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Test host: the WebView APK's side of androidx.webkit, which Robolectric's WebView has none of.
 * It reports the page-darkening features and keeps their settings per WebSettings.
 */
public final class SupportLibReflectionUtil {
    /**
     * Index 0 holds the algorithmic-darkening value and index 1 the force-dark value, starting at
     * false and 0; weak keys let an entry go once its WebSettings is no longer referenced.
     */
    static final Map<WebSettings, Object[]> DARKENING = new WeakHashMap<>();

    public static InvocationHandler createWebViewProviderFactory() {
        InvocationHandler converter = (proxy, method, args) -> {
            if (!method.getName().equals("convertSettings")) {
                throw new UnsupportedOperationException(method.getName());
            }
            // computeIfAbsent gives the same array for every conversion of one WebSettings, so a
            // value set through one handler is read back through the next.
            Object[] values = DARKENING.computeIfAbsent((WebSettings) args[0], s -> new Object[] {false, 0});
            return (InvocationHandler) (p, m, a) -> {
                switch (m.getName()) {
                    case "setAlgorithmicDarkeningAllowed": values[0] = a[0]; return null;
                    case "isAlgorithmicDarkeningAllowed": return values[0];
                    case "setForceDark": values[1] = a[0]; return null;
                    case "getForceDark": return values[1];
                    default: throw new UnsupportedOperationException(m.getName());
                }
            };
        };
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSupportedFeatures": return new String[] {"ALGORITHMIC_DARKENING", "FORCE_DARK"};
                case "getWebkitToCompatConverter": return converter;
                default: throw new UnsupportedOperationException(method.getName());
            }
        };
    }
}
