/*
 * Shows a web page in a dialog. onCreateView builds a RelativeLayout holding a WebView and a
 * bottom-aligned text button labelled OK, onViewCreated reads the "url" argument and loads it, and
 * onResume sizes and centres the dialog window. The webView field is shared by all of these
 * lifecycle methods and torn down in onDestroyView, and each newly created view loads the url
 * again.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import pridelin.blink.R;
import app.ui.ResponsiveDialogFragment;
import l.c.e.layout.LayoutBuilder;
import l.c.e.layout.ViewBuilder;
import app.ui.util.UiUtils;

// A responsive dialog, displays remote web page inside internal webview.
public class WebPageDialog extends ResponsiveDialogFragment {

    /**
     * Built in onCreateView and set to null in onDestroyView after destroy. onPause, onResume and
     * onViewCreated use it without a null check, so they rely on running between those two calls.
     */
    public WebView webView;

    @Override
    public void onPause() {
        // Pauses the page before calling super.onPause().
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the page after super.onResume(), the reverse of the order in onPause.
        webView.onResume();

        final Dialog dialog = this.getDialog();
        if (dialog == null)
            return;

        // A touch outside does not close the dialog, but the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        final Window window = dialog.getWindow();
        if (window == null)
            return;

        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        // 95% of the screen's smaller side, but no wider than 400dp.
        final Context context = this.requireContext();
        // Example: a 1080px smaller side gives 1026px. If 400dp converts to 1100px the width stays
        // 1026, while on a larger screen the 400dp cap wins.
        lp.width = (int) (UiUtils.getScreenMinSize(context) * 0.95);
        lp.width = Math.min(lp.width, UiUtils.dpToPx(context, 400.0F));
        // Height follows the content; the 156dp minimum heights set in onCreateView give it a
        // floor.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewBuilder<WebView> webBuilder = new ViewBuilder<>(new WebView(this.requireContext()));
        webBuilder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bottom margin of 48 matches the 48 height of the text button, with the same unit
        // argument 1, so the button does not cover the page.
        webBuilder.setMargins(0, 14, 0, 48, 1);
        // The listener runs on the built view, where the minimum height is set in pixels for the
        // current context.
        webBuilder.config.listener = new LayoutBuilder.Listener() {
            @Override
            public void onBuilt(final Object object) {
                final WebView obj = (WebView) object;
                obj.setMinimumHeight(UiUtils.dpToPx(requireContext(), 156.0F));
            }
        };
        webView = webBuilder.build();

        final ViewBuilder<TextView> textBuilder = new ViewBuilder<>(new TextView(this.requireContext()));
        textBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        textBuilder.setHeightWithUnit(48, 1);
        textBuilder.setBackground(ContextCompat.getDrawable(this.requireContext(), R.drawable.s));
        textBuilder.config.listener = new LayoutBuilder.Listener() {
            @Override
            public void onBuilt(final Object object) {
                final TextView obj = (TextView) object;
                // The button is labelled with the platform's OK string, and its clicks go to a
                // ReloadClickListener that holds this dialog.
                obj.setText(android.R.string.ok);
                obj.setTextColor(ContextCompat.getColor(WebPageDialog.this.requireContext(), R.color.v));
                obj.setGravity(Gravity.CENTER);
                obj.setTypeface(Typeface.DEFAULT_BOLD);
                // getDimensionPixelSize returns pixels, so the size is applied with
                // COMPLEX_UNIT_PX to avoid scaling it a second time.
                obj.setTextSize(TypedValue.COMPLEX_UNIT_PX, requireContext().getResources().getDimensionPixelSize(R.dimen.a5));
                obj.setOnClickListener(new ReloadClickListener(WebPageDialog.this));
            }
        };
        final TextView textView = textBuilder.build();

        final ViewBuilder<RelativeLayout> layoutBuilder = new ViewBuilder<>(new RelativeLayout(this.requireContext()));
        layoutBuilder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBuilder.config.listener = new LayoutBuilder.Listener() {
            @Override
            public void onBuilt(final Object object) {
                final RelativeLayout obj = (RelativeLayout) object;
                obj.setMinimumHeight(UiUtils.dpToPx(requireContext(), 156.0F));
            }
        };
        final RelativeLayout layout = layoutBuilder.build();
        // The web view is added first, so the text button added after it draws on top.
        layout.addView(this.webView);
        layout.addView(textView);

        // Copies the built width and height into RelativeLayout params so that ALIGN_PARENT_BOTTOM
        // can pin the button to the bottom edge.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textView.getLayoutParams());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        textView.setLayoutParams(params);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final String url;
        final Bundle args = this.getArguments();
        if (args == null) {
            url = null;
        } else {
            url = args.getString("url");
        }

        // A missing bundle, a missing "url" key or an empty string pops the back stack and returns
        // before any web view setup, so nothing loads.
        if (url == null || url.isEmpty()) {
            this.getParentFragmentManager().popBackStack();
            return;
        }

        // Setting a WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.setScrollBarSize(requireContext().getResources().getDimensionPixelSize(R.dimen.a2));
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Overview mode is off, so the page is not zoomed out to fit its full width.
        settings.setLoadWithOverviewMode(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl(url);
    }

    public void dismissDialog() {
        this.dismiss();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before super.onDestroyView(), and the null both marks it as
        // gone and lets a repeat call skip the destroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

}
