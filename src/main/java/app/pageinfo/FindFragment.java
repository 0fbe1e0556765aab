/*
 * Find-in-page bar shown as an overlay over a browser page. OverlayFragment.onCreateView calls
 * createContentView, which inflates the layout and fills the ResultHolder binding. onViewCreated
 * then uses that binding to wire the input and buttons and to restore the last query from
 * BundleCache under FIND_CACHE. Each edit of the input and each button press goes through
 * listener, cast to BrowserFragment.FindCallback, to search, step through matches or dismiss the
 * bar on its this$0. onDestroyView saves the query, clears the search with an empty string and
 * drops the listener.
 */
package app.pageinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import p.ui.holder.ResultHolder;
import app.browser2.BrowserFragment;
import app.skin.ui.SkinImageLoader;
import pridelin.blink.R;
import app.ui.click.BundleCache;

public class FindFragment extends OverlayFragment {
    public static final String TAG = FindFragment.class.getSimpleName();
    /**
     * Assigned from outside this class; every use casts it to BrowserFragment.FindCallback, and
     * while it is null typing and button presses have no effect.
     */
    public FindListener listener;

    public class QueryWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the programmatic setText during restore, and
            // searches for the whole current text; an emptied input passes the empty string.
            FindListener findListener = FindFragment.this.listener;
            if (findListener != null) {
                String query = s.toString();
                ((BrowserFragment.FindCallback) findListener).this$0.findInPage(query);
            }
        }
    }

    /**
     * Declares no methods; callers reach the browser only through the cast to
     * BrowserFragment.FindCallback.
     */
    public interface FindListener {
    }

    public ResultHolder binding;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SkinImageLoader skinImageLoader = SkinImageLoader.getInstance();
        skinImageLoader.applySkin(view, skinImageLoader.skinPath);
        // Focus goes to the input so the user can type the query at once.
        this.binding.input.requestFocus();
        this.binding.input.addTextChangedListener(new QueryWatcher());
        // copyButton steps forward through matches and speakButton steps backward, as wired here.
        this.binding.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onNextClick();
            }
        });
        this.binding.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onPreviousClick();
            }
        });
        this.binding.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onClearClick();
            }
        });
        // The watcher is already attached at this point, so restoring the saved text below also
        // reruns the page search for it; an empty saved query is skipped.
        if (this.binding != null) {
            Bundle bundle = BundleCache.getInstance().getBundle("FIND_CACHE");
            if (bundle != null) {
                String query = bundle.getString("TEXT", "");
                if (!query.isEmpty()) {
                    this.binding.input.setText(query);
                }
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.a, container, false);
        // i always holds the id being looked up, so the exception at the end names the first view
        // that was not found; if the R.id.c7 lookup returns null, the message carries the resource
        // name of R.id.c7.
        int i = R.id.av;
        EditText editText = (EditText) inflate.findViewById(R.id.av);
        if (editText != null) {
            i = R.id.c6;
            ImageView imageView = (ImageView) inflate.findViewById(R.id.c6);
            if (imageView != null) {
                i = R.id.c7;
                ImageView imageView2 = (ImageView) inflate.findViewById(R.id.c7);
                if (imageView2 != null) {
                    i = R.id.c8;
                    ImageView imageView3 = (ImageView) inflate.findViewById(R.id.c8);
                    if (imageView3 != null) {
                        i = R.id.f1;
                        TextView textView = (TextView) inflate.findViewById(R.id.f1);
                        if (textView != null) {
                            this.binding = new ResultHolder((LinearLayout) inflate, editText, imageView, imageView2, imageView3, textView);
                            ((LinearLayout) inflate).setClickable(true);
                            LinearLayout linearLayout = (LinearLayout) inflate;
                            linearLayout.setFocusable(false);
                            ViewCompat.setImportantForAccessibility(linearLayout, 2);
                            return linearLayout;
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    /**
     * Searching for the empty string clears the current matches before the bar is dismissed.
     */
    public void onClearClick() {
        if (this.listener != null) {
            BrowserFragment.FindCallback callback = (BrowserFragment.FindCallback) this.listener;
            callback.this$0.findInPage("");
            callback.this$0.dismissFindBar();
        }
    }

    /**
     * Does nothing without a listener or a WebView; findNext(false) moves to the previous match.
     */
    public void onPreviousClick() {
        if (this.listener != null) {
            WebView webView = ((BrowserFragment.FindCallback) this.listener).this$0.getWebView();
            if (webView != null) {
                webView.findNext(false);
            }
        }
    }

    /**
     * Same guards as onPreviousClick; findNext(true) moves to the next match.
     */
    public void onNextClick() {
        if (this.listener != null) {
            WebView webView = ((BrowserFragment.FindCallback) this.listener).this$0.getWebView();
            if (webView != null) {
                webView.findNext(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (this.binding != null) {
            Bundle bundle = new Bundle();
            // expired_time holds the current time in epoch seconds plus 180; at 1000 s it stores
            // 1180.
            bundle.putLong("expired_time", (System.currentTimeMillis() / 1000) + 180);
            bundle.putString("TEXT", this.binding.input.getText().toString());
            BundleCache instance = BundleCache.getInstance();
            if (bundle.isEmpty()) {
                instance.bundles.remove("FIND_CACHE");
            } else {
                instance.bundles.put("FIND_CACHE", bundle);
            }
        }
        // The binding is released once its text has been saved, and the empty search clears
        // matches left on the page when the bar closes.
        this.binding = null;
        if (this.listener != null) {
            ((BrowserFragment.FindCallback) this.listener).this$0.findInPage("");
            this.listener = null;
        }
        super.onDestroyView();
    }
}
