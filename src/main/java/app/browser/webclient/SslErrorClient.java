/*
 * Decides how a WebView continues after an SSL error. A settings mask can let chosen error kinds
 * through silently, and a remembered per-host decision in the shared registry can proceed or
 * cancel. A host mismatch between the failing resource and the page is cancelled, and anything
 * else raises a dialog. While that dialog is open, handlers for the same host and error set are
 * queued in the registry, and the dialog's answer is applied to all of them at once.
 */
package app.browser.webclient;

import android.content.Context;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import pridelin.blink.R;

import app.browser.tab.BrowserWebView;
import app.cache.SslErrorRegistry;
import app.dialog.DialogBuilder;
import app.settings.store.SettingsAccessor;
import app.url.UrlUtils;
import app.webview.client.WebEventListener;

public class SslErrorClient extends WebEventListener {
    public final SslErrorRegistry registry;
    public final SettingsAccessor tab;

    /**
     * Lazily creates the process-wide registry, so every instance shares remembered decisions and
     * queued handlers.
     */
    public SslErrorClient(SettingsAccessor tab) {
        if (SslErrorRegistry.instance == null) {
            SslErrorRegistry.instance = new SslErrorRegistry();
        }
        this.registry = SslErrorRegistry.instance;
        this.tab = tab;
    }

    @Override
    public boolean onReceivedSslError(BrowserWebView view, SslErrorHandler sslHandler, final SslError error) {
        String finalHost;
        int allowedErrors = this.tab.getAllowedErrorMask();
        // A zero mask skips the silent-pass check; otherwise each of the six error codes maps to
        // one bit, matching SslErrorRegistry.errorBits.
        if (allowedErrors != 0) {
            int errorBits = 0;
            if (error.hasError(3)) {
                errorBits = 0 | 1;
            }
            if (error.hasError(4)) {
                errorBits |= 2;
            }
            if (error.hasError(1)) {
                errorBits |= 4;
            }
            if (error.hasError(2)) {
                errorBits |= 8;
            }
            if (error.hasError(0)) {
                errorBits |= 16;
            }
            if (error.hasError(5)) {
                errorBits |= 32;
            }
            // Proceeds only when every bit of this error is allowed: mask 5 passes an error whose
            // bits are 1, but bits 3 fail because 5 & 3 is 1.
            if ((allowedErrors & errorBits) == errorBits) {
                sslHandler.proceed();
                return true;
            }
        }
        final Context context = view.getContext();
        String sslHost = error.getUrl();
        final String pageUrl = view.getUrl();
        String sslHostname = UrlUtils.getHost(sslHost);
        String pageHostname = UrlUtils.getHost(pageUrl);
        // The failing resource's host is preferred; the page host is the fallback when the error
        // URL yields none.
        if (TextUtils.isEmpty(sslHostname)) {
            finalHost = pageHostname;
        } else {
            finalHost = sslHostname;
        }
        final String finalHost2 = finalHost;
        final SslErrorRegistry registry = this.registry;
        int decision = 0;
        Integer storedDecision = null;
        // A stored 1 means always proceed and 2 means always cancel for the host; with no entry,
        // decision stays 0 and the code falls through.
        if (!finalHost.isEmpty() && (storedDecision = registry.errorDecisions.get(finalHost)) != null) {
            decision = storedDecision.intValue();
        }
        if (decision == 1) {
            sslHandler.proceed();
            return true;
        } else if (decision == 2) {
            sslHandler.cancel();
            return true;
        } else if (!sslHostname.isEmpty() && !pageHostname.isEmpty() && !sslHostname.equals(pageHostname) && error.getPrimaryError() != 3) {
            sslHandler.cancel();
            return true;
        } else {
            // Keying by host plus error bits groups repeated errors from one site; a second
            // identical error joins the list and returns early, so only the first shows a dialog.
            String pendingKey = finalHost + ":" + registry.errorBits(error);
            List<SslErrorHandler> pending = registry.pendingHandlers.get(pendingKey);
            boolean isDuplicateOfPending = pending != null;
            if (isDuplicateOfPending) {
                pending.add(sslHandler);
            } else {
                ArrayList<SslErrorHandler> handlers = new ArrayList<>();
                handlers.add(sslHandler);
                registry.pendingHandlers.put(pendingKey, handlers);
            }
            if (isDuplicateOfPending) {
                return true;
            }
            ArrayList<String> errors = new ArrayList<>();
            if (error.hasError(3)) {
                errors.add(context.getString(R.string.n5));
            }
            if (error.hasError(4)) {
                errors.add(context.getString(R.string.n0));
            }
            if (error.hasError(1)) {
                errors.add(context.getString(R.string.n2));
            }
            if (error.hasError(2)) {
                errors.add(context.getString(R.string.n1));
            }
            if (error.hasError(0)) {
                errors.add(context.getString(R.string.n4));
            }
            if (error.hasError(5)) {
                errors.add(context.getString(R.string.n3));
            }
            StringBuilder builder = new StringBuilder();
            Iterator<String> it = errors.iterator();
            while (it.hasNext()) {
                String errorText = it.next();
                builder.append("- ").append(errorText).append('\n');
            }
            Object[] arrayOfObj = new Object[2];
            // The first format argument is the host, or a lower-cased fallback string when the
            // host is empty; the second is the list built above, one "- " line per error.
            arrayOfObj[0] = !TextUtils.isEmpty(finalHost2) ? finalHost2 : context.getString(R.string.oq).toLowerCase(Locale.ROOT);
            arrayOfObj[1] = builder.toString();
            DialogBuilder dialog = DialogBuilder.create(context);
            dialog.setTitle(R.string.pm);
            String message = context.getString(R.string.n7, arrayOfObj);
            dialog.params.message = message;
            dialog.setCheckBox(R.string.n6, false);
            dialog.setCancelable(false);
            dialog.params.canceledOnOutside = false;
            dialog.setPositiveButton(android.R.string.ok, (v, result) -> {
                if (result.checked) {
                    // A checked box stores 1 for the host so later errors proceed without asking;
                    // an empty host is never stored.
                    if (finalHost2 != null && !finalHost2.isEmpty()) {
                        registry.errorDecisions.put(finalHost2, 1);
                    }
                }
                // Removing the queue hands this answer to every handler waiting under the same
                // key; a null result means the queue was already taken, so only this handler
                // proceeds.
                List<SslErrorHandler> handlers2 = registry.removePending(finalHost2, error);
                if (handlers2 == null) {
                    sslHandler.proceed();
                    return;
                }
                for (SslErrorHandler pendingHandler : handlers2) {
                    pendingHandler.proceed();
                }
            });
            dialog.setNegativeButton(android.R.string.cancel, (v2, result2) -> {
                // Mirrors the positive path with 2, cancelling instead of proceeding.
                if (result2.checked) {
                    if (finalHost2 != null && !finalHost2.isEmpty()) {
                        registry.errorDecisions.put(finalHost2, 2);
                    }
                }
                List<SslErrorHandler> handlers2 = registry.removePending(finalHost2, error);
                if (handlers2 == null) {
                    sslHandler.cancel();
                    return;
                }
                for (SslErrorHandler pendingHandler : handlers2) {
                    pendingHandler.cancel();
                }
            });
            dialog.show();
            return true;
        }
    }
}
