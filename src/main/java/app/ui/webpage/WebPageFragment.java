/*
 * Shows the page named by the "url" argument in a WebView, with a 48dp button along the bottom
 * that acts as a back press. createContentView builds the views in code and keeps the WebView, and
 * configureTopBar keeps the top bar. onViewCreated relies on both being stored: it configures the
 * WebView, loads the url and sets the title from the "title" argument. Without a url, the fragment
 * pops the back stack instead.
 */
package app.ui.webpage;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Objects;

import app.nav.fragment.TopBarFragment;
import app.ui.util.NaviBarBinder;
import app.util.AppUtils;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

/**
* WebPageFragment is UI container based on {@link TopBarFragment} to
* display the page given by the "url" argument in a WebView, with a button at the bottom.
*
*/
public class WebPageFragment extends TopBarFragment {

    /**
     * Handles a click on the bottom button like a back press.
     */
    public void goBack() {
        // The bottom button behaves the same as the system back key.
        requireActivity().onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        WebView view = new WebView(requireContext());
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Objects.requireNonNull(view, "Can not initial ViewAnchor<T> with a null view");
        // bit 1: bottom margin, bit 2: params of a RelativeLayout
        int flags = (params instanceof RelativeLayout.LayoutParams ? 2 : 0) | 1;
        view.setLayoutParams(params);
        // This is the same 48dp height as the button, so the page ends where the button starts.
        // The params object is the one already given to the view, so setting the margin afterwards
        // still applies before the first layout.
        int barHeight = AppUtils.dpToPx(requireContext(), 48.0f);
        if ((flags & 1) == 1) {
            // keeps the page clear of the bottom button
            params.bottomMargin = barHeight;
        }
        // Kept for onViewCreated, which configures and loads this view once it exists.
        webView = view;

        final FrameLayout container2 = new FrameLayout(requireContext());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Objects.requireNonNull(container2, "Can not initial ViewAnchor<T> with a null view");
        boolean containerInRelative = (Object) containerParams instanceof RelativeLayout.LayoutParams;
        container2.setLayoutParams(containerParams);
        // The WebView is added first and the button second, so the button is drawn on top at the
        // bottom edge.
        container2.addView(webView);

        TextView last = new TextView(requireContext());
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(requireContext(), 48.0f), Gravity.BOTTOM);
        Objects.requireNonNull(last, "Can not initial ViewAnchor<T> with a null view");
        boolean buttonInRelative = (Object) buttonParams instanceof RelativeLayout.LayoutParams;
        last.setLayoutParams(buttonParams);
        last.setBackgroundResource(R.drawable.s);
        last.setText(android.R.string.ok);
        last.setTextColor(ContextCompat.getColor(requireContext(), R.color.v));
        last.setGravity(Gravity.CENTER);
        last.setTypeface(Typeface.DEFAULT_BOLD);
        // COMPLEX_UNIT_PX is used because the dimension is already converted to pixels and must
        // not be scaled again.
        last.setTextSize(TypedValue.COMPLEX_UNIT_PX, requireContext().getResources()
                .getDimensionPixelSize(R.dimen.a5));

        last.setOnClickListener(new BackClickListener(this));

        container2.addView(last);
        return container2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final String url;
        // Missing arguments are handled the same as a missing url.
        if (this.getArguments() == null) url = null;
        else url = this.getArguments().getString("url");
        if (url == null || url.isEmpty()) {     // nothing to show: leave this page
            // Leaves the page and returns before the WebView is configured or loaded.
            this.getParentFragmentManager().popBackStack();
            return;
        }

        this.webView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of passing it
        // to another app.
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.setScrollBarSize(this.requireContext().getResources()
                .getDimensionPixelSize(R.dimen.a2));

        WebSettings set = this.webView.getSettings();

        // LOAD_DEFAULT uses cached content while it is valid and the network otherwise.
        set.setCacheMode(WebSettings.LOAD_DEFAULT);

        // With overview mode off, the page is not zoomed out to fit its full width on screen.
        set.setLoadWithOverviewMode(false);

        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.webView.setHorizontalScrollBarEnabled(false);
        // Loading happens after every setting is applied, so the first load already uses them.
        this.webView.loadUrl(url);

        // The title is the one openLink put under "title", which is the text of the tapped phrase.
        NaviBarBinder.setupNaviBar(this.topBar, this.getArguments() == null ? this.getString(R.string.qg) : this.getArguments().getString("title"));
    }

    @Override
    public void configureTopBar(TopNaviBarLayout topBar) {
        // Kept for onViewCreated, which sets the title once the arguments are read.
        this.topBar = topBar;
    }

    /**
     * Set in configureTopBar and read in onViewCreated to bind the title.
     */
    public TopNaviBarLayout topBar;
    /**
     * Set in createContentView; onViewCreated configures it and loads the url into it.
     */
    public WebView webView;
}
