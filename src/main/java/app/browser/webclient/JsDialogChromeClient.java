/*
 * Answers a web view's beforeunload, alert, confirm and prompt dialogs, form resubmission and HTTP
 * authentication requests with DialogBuilder dialogs, and every handler returns true so the web
 * view waits for the result the dialog buttons deliver. When the web view is not shown, each
 * handler resolves at once without a dialog. Alerts and confirms first ask a shared
 * ThrottleTracker for a policy keyed by host, then report the user's choice back to it through
 * markRequest from the button callbacks.
 */
package app.browser.webclient;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import app.cache.ThrottleTracker;
import app.util.AppUtils;
import pridelin.blink.R;
import app.dialog.DialogBuilder;
import app.webview.client.WebEventListener;
import app.url.UrlUtils;
import app.browser.tab.BrowserWebView;

public class JsDialogChromeClient extends WebEventListener {
    /**
     * Points at ThrottleTracker.instance, so every client reads and records into the same per-site
     * policy state.
     */
    public final ThrottleTracker siteDialogPolicy;

    public JsDialogChromeClient() {
        // shared policy instance, created on first use
        if (ThrottleTracker.instance == null) {
            ThrottleTracker.instance = new ThrottleTracker();
        }
        siteDialogPolicy = ThrottleTracker.instance;
    }

    @Override
    public boolean onJsBeforeUnload(BrowserWebView webView, String url, String message, JsResult jsResult) {
        if (webView.isShown()) {
            DialogBuilder builder = DialogBuilder.create(webView.getContext());
            builder.setTitle(R.string.cx);
            builder.params.message = message;
            builder.setCancelable2(false);
            builder.setPositiveButton(R.string.i7, (v, r) -> jsResult.confirm());
            builder.setNegativeButtonListener(R.string.n_, v -> jsResult.cancel());

            builder.show();
        } else {
            // A hidden tab confirms straight away, so the page is allowed to unload without asking
            // anyone.
            jsResult.confirm();
        }

        return true;
    }

    @Override
    public boolean onFormResubmission(BrowserWebView webView, Message dontResend, Message resend) {
        if (webView.isShown()) {
            DialogBuilder builder = DialogBuilder.create(webView.getContext());
            builder.setTitle(R.string.p8);
            builder.setMessage(R.string.io);
            builder.setCancelable2(false);
            builder.setPositiveButton(android.R.string.ok, (v, r) -> resend.sendToTarget());
            builder.setNegativeButtonListener(android.R.string.cancel, v -> dontResend.sendToTarget());

            builder.show();
        } else {
            // With no visible tab the form is not resubmitted.
            dontResend.sendToTarget();
        }

        return true;
    }

    @Override
    public boolean onReceivedHttpAuthRequest(BrowserWebView webView, final HttpAuthHandler authHandler, String host, String realm) {
        if (webView.isShown()) {
            DialogBuilder builder = DialogBuilder.create(webView.getContext());
            builder.setTitle(R.string.pi);
            builder.addEditTextRes(0, "", R.string.h7, InputType.TYPE_CLASS_TEXT);
            builder.addEditTextRes(1, "", R.string.h4, InputType.TYPE_CLASS_TEXT);
            builder.setCancelable2(false);
            builder.setPositiveButton(android.R.string.ok, (v, r) -> {
                // The two edits hold user name and password in slots 0 and 1, matching the ids
                // given to addEditTextRes. When AppUtils.anyEmpty reports an empty entry among
                // them, the request is cancelled instead of being sent.
                if (AppUtils.anyEmpty(r.edits, 2))
                    authHandler.cancel();
                else {
                    String[] e = r.edits;
                    authHandler.proceed(e[0], e[1]);
                }
            });
            builder.setNegativeButtonListener(android.R.string.cancel, v -> authHandler.cancel());
            // Autofill hints need API 26, and the password input variation is set inside the same
            // check, so below O the second field keeps the plain text input type given above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.findEditText(0).setAutofillHints(View.AUTOFILL_HINT_USERNAME);
                builder.findEditText(1).setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
                builder.findEditText(1).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            builder.show();
        } else {
            // cancel authentication request
            authHandler.cancel();
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(BrowserWebView webView, String url, String message, final JsResult jsResult) {
        if (!webView.isShown()) {
            jsResult.cancel();
            return true;
        }

        // The raw host is kept for the title, while the policy key falls back to "default" when it
        // is empty, so all host-less pages share one policy entry.
        String siteHost = UrlUtils.getHost(url);
        String siteUrl = siteHost;
        if (TextUtils.isEmpty(siteUrl))
            siteUrl = "default";
        // The second argument is true here and false in onJsAlert, so confirms and alerts are
        // evaluated separately. A result of 2 cancels without a dialog, 1 adds the checkbox, and
        // any other value shows the dialog without it.
        int policy = siteDialogPolicy.evaluate(siteUrl, true);
        if (policy == 2) {
            // Javascript modal dialog is not allowed from this site, return immediately
            jsResult.cancel();
            return true;
        }

        final String siteKey = siteUrl;
        final boolean showCheckBox = policy == 1;
        final Context ctx = webView.getContext();
        final DialogBuilder dialog = DialogBuilder.create(ctx);
        // The title is built from siteHost, not siteKey, so the "default" fallback is never shown
        // to the user.
        String host = TextUtils.isEmpty(siteHost) ? ctx.getString(R.string.ec) :
                ctx.getString(R.string.ed, siteHost);
        dialog.params.title = host;
        dialog.params.message = message;
        dialog.setCancelable2(false);
        dialog.setPositiveButton(android.R.string.ok, (v, r) -> {
            jsResult.confirm();
            // The checkbox state counts only when the checkbox was offered, so r.checked is
            // ignored whenever policy was not 1.
            siteDialogPolicy.markRequest(siteKey, true, showCheckBox && r.checked);
        });
        dialog.setNegativeButton(android.R.string.cancel, (v, r) -> {
            jsResult.cancel();
            siteDialogPolicy.markRequest(siteKey, true, showCheckBox && r.checked);
        });
        if (showCheckBox)
            dialog.setCheckBox(R.string.hb, false);
        dialog.show();

        return true;
    }

    @Override
    public boolean onJsAlert(BrowserWebView webView, String url, String message, final JsResult jsResult) {
        if (!webView.isShown()) {
            jsResult.cancel();
            return true;
        }

        String siteHost = UrlUtils.getHost(url);
        String siteUrl = siteHost;
        if (TextUtils.isEmpty(siteUrl))
            siteUrl = "default";
        // Same flow as onJsConfirm with the alert flag false.
        int policy = siteDialogPolicy.evaluate(siteUrl, false);
        if (policy == 2) {
            jsResult.cancel();
            return true;
        }

        final String siteKey = siteUrl;
        final boolean showCheckBox = policy == 1;
        final Context ctx = webView.getContext();
        final DialogBuilder dialog = DialogBuilder.create(ctx);
        String host = TextUtils.isEmpty(siteHost) ? ctx.getString(R.string.ec) :
                ctx.getString(R.string.ed, siteHost);
        dialog.params.title = host;
        dialog.params.message = message;
        dialog.setCancelable2(false);
        // An alert has only this button, so markRequest is reached only through OK.
        dialog.setPositiveButton(android.R.string.ok, (v, r) -> {
            jsResult.confirm();
            siteDialogPolicy.markRequest(siteKey, false, showCheckBox && r.checked);
        });
        if (showCheckBox)
            dialog.setCheckBox(R.string.hb, false);
        dialog.show();

        return true;
    }

    @Override
    public boolean onJsPrompt(BrowserWebView webView, String url, String message, String defaultValue,
                              final JsPromptResult jsResult) {
        if (!webView.isShown()) {
            jsResult.cancel();
            return true;
        }

        // answer BdboxApp bridge prompts with an empty result, no dialog
        if (message != null && message.startsWith("BdboxApp:{\"obj\":\"")) {
            jsResult.confirm("");
            return true;
        }

        // Prompts skip the ThrottleTracker policy and always show a dialog.
        String uri = UrlUtils.getHost(url);
        final Context ctx = webView.getContext();
        final DialogBuilder dialog = DialogBuilder.create(ctx);
        String host = TextUtils.isEmpty(uri) ? ctx.getString(R.string.ec) :
                ctx.getString(R.string.ed, uri);
        dialog.params.title = host;
        // The single field created here is read back as r.edits[0] in the OK callback.
        dialog.addEditTextView(-1, defaultValue, message, 4);
        dialog.setCancelable2(false);
        dialog.setPositiveButton(android.R.string.ok, (v, r) -> {
            String confirm = r.edits[0];
            // An empty entry cancels, so the page's prompt() gets null rather than an empty
            // string, even when the user pressed OK.
            if (TextUtils.isEmpty(confirm))
                jsResult.cancel();
            else
                jsResult.confirm(confirm);
        });
        dialog.setNegativeButtonListener(android.R.string.cancel, v -> jsResult.cancel());

        dialog.show();

        return true;
    }
}
