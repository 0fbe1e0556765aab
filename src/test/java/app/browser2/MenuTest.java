/*
 * Checks the browser's bottom menu and how the screen answers what a page asks of it. Each test
 * launches the app on one URL with the agreement already accepted, reusing BrowserScreenTest's
 * launch helpers. choose picks menu items by opening the menu with the Menu key and calling the
 * item's click handler for a given id. Page requests such as alerts, new windows, sign-in and
 * certificate errors are played by calling the web clients the app set on the shadow WebView.
 * Dialog contents are found by text or by view type through recursive searches. The main looper is
 * idled after each step, so posted work has run before the assertions.
 */
package app.browser2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.browser.menu.BottomMenuFragment;
import app.browser.menu.MenuItem;
import app.browser.tab.BrowserWebView;
import app.net.PageHtml;
import app.settings.UserAgentListFragment;
import app.util.AppUtils;
import pridelin.blink.AppStart;
import pridelin.blink.R;

/** The browser's menu and what the page asks of the screen, from a page loaded at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Used both as the recent URL and as the launch URL, so the started tab loads it.
     */
    static final String URL = "https://example.com/";

    /**
     * Runs before each test, so every launch in the class skips the agreement.
     */
    @Before
    public void acceptAgreement() {
        PageHtml.getSettings().setAgreementState(1);
        PageHtml.getSettings().setRecentUrl(URL);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the menu with the Menu key and picks the item with the given id. */
    static void choose(Activity activity, BrowserFragment browser, int id) {
        // Only a key-down is sent; after idling, the menu is expected as the child fragment tagged
        // "menu".
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        BottomMenuFragment menu = (BottomMenuFragment) browser.getChildFragmentManager().findFragmentByTag("menu");
        // Every item with a matching id is clicked, not only the first. An id missing from the
        // list clicks nothing, and the method still idles and returns.
        for (int i = 0; i < menu.items.size(); i++) {
            if (menu.items.get(i).id == id) {
                menu.onItemClick(i);
            }
        }
        idle();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the string. Buttons
     * qualify since they extend TextView. Returns null when nothing matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search that tests the view itself first. A matching view stops the loop before
     * its children are searched, and a miss everywhere returns null.
     */
    static View find(View view, Class<?> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? view : null;
    }

    /**
     * Looks only in the first activity-level DialogFragment whose dialog exists. Returns null if
     * no such dialog is present, or if that dialog has no view with the id.
     */
    static View dialogView(Activity activity, int id) {
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void bookmarkItemAddsTheBookmarkAndASecondPressRemovesIt() throws Exception {
        Activity activity = AppStart.launch(URL);
        BrowserFragment browser = BrowserScreenTest.browser(activity);
        BrowserWebView page = browser.getWebView();
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Example Domain");
        // Item 7 opens its form in a DialogFragment, which dialogView then searches.
        choose(activity, browser, 7);
        // The form takes no tap in its first 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        dialogView(activity, R.id.eu).performClick();
        // The store is written after the click, so the test polls until the bookmark appears.
        BrowserScreenTest.waitFor(() -> PageHtml.getBookmarkStore().findBookmarkByUrl(URL) != null);

        choose(activity, browser, 7);
        // On the now bookmarked page the same item's form offers R.id.er, after which the bookmark
        // must be gone.
        dialogView(activity, R.id.er).performClick();
        BrowserScreenTest.waitFor(() -> PageHtml.getBookmarkStore().findBookmarkByUrl(URL) == null);
    }

    @Test
    public void nightModeRedrawsTheBrowserScreenInTheNightTheme() throws Exception {
        Activity activity = AppStart.launch(URL);
        BrowserFragment browser = BrowserScreenTest.browser(activity);
        // The toolbar colour before the change, kept for comparison.
        int day = ((ColorDrawable) browser.toolBarView.getBackground()).getColor();
        choose(activity, browser, 1);
        int night = ((ColorDrawable) browser.toolBarView.getBackground()).getColor();
        // After item 1 the toolbar takes the colour R.attr.a0 resolves to in the activity's theme,
        // and it must differ from the earlier one.
        assertEquals(AppUtils.resolveThemeAttr(activity, R.attr.a0), night);
        assertTrue(day != night);
        // The page stays, in the new screen.
        assertEquals(browser.contentView, browser.getWebView().getParent());
    }

    @Test
    public void desktopModeGivesTheTabADesktopUserAgent() throws Exception {
        Activity activity = AppStart.launch(URL);
        BrowserFragment browser = BrowserScreenTest.browser(activity);
        // The WebView's own agent, as MainFrameActivity keeps it.
        PageHtml.getSettings().setUserAgent("Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 Chrome/120.0 Mobile Safari/537.36");
        // Item 8 must turn the stored agent's Android platform part into X11; Linux x86_64 and
        // drop Mobile. The last loaded URL stays the page's.
        choose(activity, browser, 8);
        String agent = browser.getWebView().getSettings().getUserAgentString();
        assertTrue(agent, agent.contains("(X11; Linux x86_64)"));
        assertFalse(agent, agent.contains("Mobile"));
        assertEquals(URL, BrowserScreenTest.loaded(browser));
    }

    /** Opens the menu's tools list (item 9); gives its user agent item (19). */
    static MenuItem agentTool(Activity activity, BrowserFragment browser) {
        choose(activity, browser, 9);
        BottomMenuFragment menu = (BottomMenuFragment) browser.getChildFragmentManager().findFragmentByTag("menu");
        // get() throws if the tools list holds no item 19, failing the test.
        return menu.items.stream().filter(item -> item.id == 19).findFirst().get();
    }

    @Test
    public void userAgentToolIsMarkedOnlyWhileAnotherAgentIsChosen() throws Exception {
        Activity activity = AppStart.launch(URL);
        BrowserFragment browser = BrowserScreenTest.browser(activity);
        MenuItem agent = agentTool(activity, browser);
        assertFalse(agent.highlighted);
        BottomMenuFragment menu = (BottomMenuFragment) browser.getChildFragmentManager().findFragmentByTag("menu");
        // Clicking the item opens a UserAgentListFragment in the activity's fragment_container.
        menu.onItemClick(menu.items.indexOf(agent));
        idle();
        // The list the item opens: its second built-in agent, "Desktop computer".
        ((UserAgentListFragment) browser.getParentFragmentManager().findFragmentById(R.id.fragment_container)).onItemClick(1);
        ((FragmentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(agentTool(activity, browser).highlighted);
    }

    @Test
    public void findInPageAsksTheWebViewToFindTheTextAndShowsTheCount() throws Exception {
        Activity activity = AppStart.launch(URL);
        BrowserWebView page = BrowserScreenTest.browser(activity).getWebView();
        // What the page's engine is asked to do, and whom it tells the matches.
        List<Object> found = new ArrayList<>();
        // Swaps WebView's private mProvider for a dynamic proxy. The proxy records the first
        // argument of the find calls and forwards every call to the old provider, so the rest of
        // the WebView keeps working.
        Object provider = ReflectionHelpers.getField(page, "mProvider");
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        ReflectionHelpers.setField(WebView.class, page, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    if (method.getName().matches("findAllAsync|findNext|setFindListener")) {
                        found.add(args[0]);
                    }
                    return method.invoke(provider, args);
                }));
        // Ctrl+F shows the find bar whose text field is R.id.av.
        BrowserScreenTest.key(activity, KeyEvent.KEYCODE_F);
        ((EditText) activity.findViewById(R.id.av)).setText("Example");
        // Typing starts a search at once, so the last recorded entry is the text passed to
        // findAllAsync.
        assertEquals("Example", found.get(found.size() - 1));
        ((WebView.FindListener) found.get(found.size() - 2)).onFindResultReceived(0, 2, true);
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.f1)).getText().toString());
        // The button labelled Forward finds the next match, the one labelled Back the previous.
        View forward = activity.findViewById(R.id.c8);
        assertEquals(activity.getString(R.string.forward), forward.getContentDescription().toString());
        forward.performClick();
        // The button labelled Forward calls findNext with true.
        assertEquals(true, found.get(found.size() - 1));
        View back = activity.findViewById(R.id.c7);
        assertEquals(activity.getString(R.string.j_), back.getContentDescription().toString());
        back.performClick();
        // The button labelled Back calls findNext with false.
        assertEquals(false, found.get(found.size() - 1));
    }

    @Test
    public void longPressOnALinkOpensItInANewTab() throws Exception {
        BrowserFragment browser = BrowserScreenTest.browser(AppStart.launch(URL));
        BrowserWebView page = browser.getWebView();
        // The shadow reports an anchor at the touch point, with the link to URL/next.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, URL + "next"));
        // Only a down event is sent; idling one second past it lets the long-press time run out,
        // and the actions dialog appears.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ListView actions = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The first action: open in a new tab.
        actions.performItemClick(null, 0, actions.getAdapter().getItemId(0));
        idle();
        assertEquals(2, browser.getTabCount());
        // The new tab's web view is the one loaded, so the new tab is current.
        assertEquals(URL + "next", BrowserScreenTest.loaded(browser));
    }

    @Test
    public void aPageOpeningAWindowGetsTheWebViewOfANewTab() throws Exception {
        BrowserFragment browser = BrowserScreenTest.browser(AppStart.launch(URL));
        BrowserWebView page = browser.getWebView();
        List<Object> sent = new ArrayList<>();
        // The message's handler records each obj it receives, so the test sees what the app sends
        // back.
        Message message = Message.obtain(new Handler(Looper.getMainLooper(), m -> sent.add(m.obj)));
        // The transport rides in obj; the app fills it with the new tab's web view and sends the
        // message.
        message.obj = page.new WebViewTransport();
        // A tap on a target=_blank link.
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, message);
        idle();
        assertEquals(2, browser.getTabCount());
        assertEquals(1, browser.getCurrentIndex());
        // The transport holds the web view of the new, current tab.
        assertEquals(browser.getWebView(), ((WebView.WebViewTransport) sent.get(0)).getWebView());
    }

    @Test
    public void jsAlertShowsTheTextOfThePage() throws Exception {
        BrowserWebView page = BrowserScreenTest.browser(AppStart.launch(URL)).getWebView();
        // An array, so the lambda can set the flag.
        boolean[] answered = {false};
        // JsResult calls its listener when the dialog confirms or cancels the alert, which sets
        // the flag.
        shadowOf(page).getWebChromeClient().onJsAlert(page, URL, "Hello from the page", new JsResult(r -> answered[0] = true));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(withText(dialog.getWindow().getDecorView(), "Hello from the page"));
        withText(dialog.getWindow().getDecorView(), dialog.getContext().getString(android.R.string.ok)).performClick();
        assertTrue(answered[0]);
    }

    /**
     * Keeps the pair proceed receives, so the test can compare them.
     */
    static class SignIn extends HttpAuthHandler {
        String[] given;

        @Override
        public void proceed(String user, String password) {
            given = new String[] {user, password};
        }
    }

    @Test
    public void httpSignInHidesThePasswordAndSendsBoth() throws Exception {
        BrowserWebView page = BrowserScreenTest.browser(AppStart.launch(URL)).getWebView();
        SignIn handler = new SignIn();
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, handler, "example.com", "Members");
        idle();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The password field is the view with id 1 in the dialog.
        EditText password = root.findViewById(1);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((EditText) find(root, EditText.class)).setText("ann");
        password.setText("secret");
        withText(root, page.getContext().getString(android.R.string.ok)).performClick();
        // OK must send both values, in user-then-password order.
        assertArrayEquals(new String[] {"ann", "secret"}, handler.given);
    }

    static class Answer extends SslErrorHandler {
        boolean proceeded;

        @Override
        public void proceed() {
            proceeded = true;
        }
    }

    @Test
    public void sslErrorOnAHostAllowedBeforeProceeds() throws Exception {
        BrowserWebView page = BrowserScreenTest.browser(AppStart.launch(URL)).getWebView();
        // An untrusted-certificate error for example.com, reused for both requests.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("example.com", "Example CA", "", ""), URL);
        Answer first = new Answer();
        shadowOf(page).getWebViewClient().onReceivedSslError(page, first, error);
        idle();
        // The user goes on and ticks "remember" for the host.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The tick has to be clicked before OK, so it is part of the answer.
        root.findViewById(R.id.al).performClick();
        withText(root, page.getContext().getString(android.R.string.ok)).performClick();
        assertTrue(first.proceeded);

        // The dialog shown last so far. The second error on the same host must proceed without a
        // new dialog, so the latest dialog stays this one.
        Dialog shown = ShadowDialog.getLatestDialog();
        Answer again = new Answer();
        shadowOf(page).getWebViewClient().onReceivedSslError(page, again, error);
        idle();
        assertTrue(again.proceeded);
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }
}
