/*
 * Drives BrowserActivity under Robolectric. It stores settings as if setup had finished, launches
 * the browser from the intent the setup screen starts, then calls the tab's WebViewClient,
 * WebChromeClient and download listener directly. The static helpers are shared with
 * BrowserSettingsActivityTest: browser() builds a fresh activity, web() finds the current tab's
 * WebView, and dialog() and toast() drain the main looper first so that posted dialogs and toasts
 * exist before they are read. Assertions read back what the shadows recorded, such as the last
 * loaded URL, reload and goBack counts, and the JSON lists kept in the resonatex_browser_data
 * preferences.
 */
package com.rs.browsing.resonatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * Start page address that the tests expect in three places: the default first load, the page a
     * new tab loads, and an address that leaves the address bar empty when it starts loading.
     */
    static final String START = "file:///android_asset/start.html";

    /** Finishes setup with these stored values, then starts the browser as the wizard does. */
    static Activity browser(Object... settings) throws Exception {
        // The browser's settings go into the same preferences that the setup test reads, so the
        // browser sees them when it is created.
        android.content.SharedPreferences.Editor editor = SetupActivityTest.settings().edit();
        editor.putBoolean("setup_completed", true);
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) {
                editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            } else {
                editor.putString((String) settings[i], (String) settings[i + 1]);
            }
        }
        // commit() writes synchronously, so the values are stored before the setup activity is
        // launched on the next line.
        editor.commit();
        // Uses the intent the setup activity started rather than building a new one, so the
        // browser gets whatever that intent carries.
        Intent intent = shadowOf(SetupActivityTest.launch()).getNextStartedActivity();
        // setup() runs the lifecycle through resume, so the first page has already been passed to
        // loadUrl when this returns.
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    /** The current tab's WebView stands where the layout's webView stands. */
    static WebView web(Activity activity) {
        // Tests compare the returned view by identity (assertSame, !=) to detect tab switches, so
        // every test depends on the active WebView staying at child index 2 of browserRoot.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.browserRoot)).getChildAt(2);
    }

    static String loaded(Activity activity) {
        // Robolectric fetches nothing. The shadow only remembers the last string given to loadUrl,
        // and that is what these tests treat as loaded.
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    static WebViewClient client(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    static String address(Activity activity) {
        return ((TextView) activity.findViewById(R.id.editAddress)).getText().toString();
    }

    /**
     * Takes the same path as a user who types and taps Go. The IME action and Enter key paths are
     * checked separately in addressBarLoadsAddressesAndSearches.
     */
    static void go(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.editAddress)).setText(text);
        activity.findViewById(R.id.buttonBrowserGo).performClick();
    }

    static AlertDialog dialog() {
        // Dialogs can be shown from posted work, so the looper is drained before reading. The
        // result is null if no dialog was ever shown, which loadFailureOffersRetry relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks a button of the browser, then item of the list it shows. */
    static AlertDialog choose(Activity activity, int button, int item) {
        activity.findViewById(button).performClick();
        AlertDialog list = dialog();
        // After the item click, the second dialog() returns whatever dialog that choice opened. If
        // the choice opened nothing, it returns the list again.
        shadowOf(list).clickOnItem(item);
        return dialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Draining after the click lets the button handler and anything it posts, such as a toast
        // or a load, run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Returns null when no toast has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Records the calls that reach the web engine, which Robolectric leaves out. */
    static List<String> engineCalls(WebView view) throws Exception {
        final List<String> calls = new ArrayList<String>();
        // The real engine object is kept so that every recorded call can still be forwarded to it,
        // leaving the WebView's behaviour unchanged.
        final Object engine = ReflectionHelpers.getField(view, "mProvider");
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        // A dynamic proxy implementing WebViewProvider replaces the engine field, so every method
        // WebView delegates to its provider passes through the handler below.
        ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(type.getClassLoader(),
            new Class<?>[] {type}, (proxy, method, args) -> {
                // Each call is logged as its name followed by Arrays.toString of its arguments.
                // For example, findAll("apples") becomes findAll[apples], and a call with no
                // arguments is logged as its bare name, such as stopLoading.
                calls.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
                return method.invoke(engine, args);
            }));
        // The list stays live: later calls keep appending to it, so callers install the proxy
        // before the action they want to observe.
        return calls;
    }

    /**
     * Reads a JSON array stored as a string under key in the browser's data preferences, which are
     * separate from the settings. A missing key reads as an empty array, so length() is 0.
     */
    static JSONArray data(String key) throws Exception {
        return new JSONArray(RuntimeEnvironment.getApplication()
            .getSharedPreferences("resonatex_browser_data", Context.MODE_PRIVATE).getString(key, "[]"));
    }

    @Test
    public void startLoadsConfiguredHomePage() throws Exception {
        Activity activity = browser();
        assertEquals(START, loaded(activity));
        // A started load of the start page must leave the address bar blank rather than showing
        // the asset URL.
        client(web(activity)).onPageStarted(web(activity), START, null);
        assertEquals("", address(activity));

        // A new activity with homepage set shows that the stored value, not the START constant,
        // decides the first load.
        activity = browser("homepage", "http://example.org");
        assertEquals("http://example.org", loaded(activity));
    }

    @Test
    public void addressBarLoadsAddressesAndSearches() throws Exception {
        Activity activity = browser("search_engine", "bing");
        EditText edit = (EditText) activity.findViewById(R.id.editAddress);

        go(activity, "example.com");
        assertEquals("http://example.com", loaded(activity));
        // Each input path (the Go button, IME_ACTION_GO on the field, and the Enter key) must
        // reach the same loading logic.
        edit.setText("https://example.com/a");
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.com/a", loaded(activity));
        edit.setText("red apples");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://www.bing.com/search?q=red+apples", loaded(activity));
        // Blank input loads nothing, so the last loaded URL is still the previous search.
        go(activity, "  ");
        assertEquals("https://www.bing.com/search?q=red+apples", loaded(activity));
        // host:port forms count as addresses, including localhost, which has no dot. A port
        // followed by a path keeps the path.
        go(activity, "localhost:8080");
        assertEquals("http://localhost:8080", loaded(activity));
        go(activity, "example.com:8080/a");
        assertEquals("http://example.com:8080/a", loaded(activity));

        activity = browser("search_engine", "duckduckgo");
        // The query is URL-encoded: & becomes %26 and a space becomes +, so the text stays a
        // single q value.
        go(activity, "a&b");
        assertEquals("https://duckduckgo.com/?q=a%26b", loaded(activity));
        activity = browser("search_engine", "google");
        go(activity, "red apples");
        assertEquals("https://www.google.com/search?q=red+apples", loaded(activity));
    }

    @Test
    public void startPageSearchFormLoadsEngineSearch() throws Exception {
        Activity activity = browser();
        // The \A delimiter makes Scanner return the whole asset as one token.
        InputStream in = activity.getAssets().open("start.html");
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("action=\"resonatex://search\""));
        assertTrue(page.contains("method=\"get\""));
        assertTrue(page.contains("name=\"q\""));

        WebView view = web(activity);
        // Returning true keeps WebView from trying the custom URL itself. The q value becomes a
        // search on the default engine, which is Google, since nothing was stored.
        assertTrue(client(view).shouldOverrideUrlLoading(view, "resonatex://search?q=red+apples"));
        assertEquals("https://www.google.com/search?q=red+apples", loaded(activity));
        // An empty q is still intercepted but loads nothing, so the previous search remains the
        // last load.
        assertTrue(client(view).shouldOverrideUrlLoading(view, "resonatex://search?q="));
        assertEquals("https://www.google.com/search?q=red+apples", loaded(activity));
    }

    @Test
    public void navigationButtonsAndBackKeyActOnCurrentTab() throws Exception {
        Activity activity = browser();
        WebView view = web(activity);
        // Two history entries leave the shadow on b with a behind it. onPageFinished is what makes
        // the browser refresh its Back and Forward buttons.
        shadowOf(view).pushEntryToHistory("http://a.example/");
        shadowOf(view).pushEntryToHistory("http://b.example/");
        client(view).onPageFinished(view, "http://b.example/");
        assertTrue(activity.findViewById(R.id.buttonBrowserBack).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonBrowserForward).isEnabled());

        activity.findViewById(R.id.buttonBrowserBack).performClick();
        assertEquals("http://a.example/", view.getUrl());
        // After going back, a started load refreshes the buttons: nothing is behind a, and b is
        // ahead.
        client(view).onPageStarted(view, view.getUrl(), null);
        assertFalse(activity.findViewById(R.id.buttonBrowserBack).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonBrowserForward).isEnabled());
        activity.findViewById(R.id.buttonBrowserForward).performClick();
        assertEquals("http://b.example/", view.getUrl());
        activity.findViewById(R.id.buttonBrowserReload).performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        activity.findViewById(R.id.buttonBrowserHome).performClick();
        assertEquals(START, loaded(activity));

        // The count is 2 because the Back button click above also called goBack on this same view.
        activity.onBackPressed();
        assertEquals(2, shadowOf(view).getGoBackInvocations());
        // Item 0 of the tabs list opens a new tab, which becomes the current one.
        choose(activity, R.id.buttonTabs, 0);
        assertTrue(web(activity) != view);
        // In a tab with nothing to go back to, the back key closes that tab and returns to the
        // previous one instead of finishing the activity.
        activity.onBackPressed();
        assertSame(view, web(activity));
        assertFalse(activity.isFinishing());
        // The activity finishes only when the last remaining tab cannot go back.
        shadowOf(view).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsListOpensSwitchesAndClosesTabs() throws Exception {
        Activity activity = browser();
        WebView first = web(activity);
        go(activity, "example.com");
        // Giving the first tab a title lets the tabs list show Example instead of its URL.
        shadowOf(first).getWebChromeClient().onReceivedTitle(first, "Example");

        AlertDialog tabs = choose(activity, R.id.buttonTabs, 0);
        WebView second = web(activity);
        assertTrue(second != first);
        assertEquals(START, loaded(activity));

        activity.findViewById(R.id.buttonTabs).performClick();
        tabs = dialog();
        // The title counts the open tabs. Item 0 is the new-tab entry, the tabs follow in opening
        // order, and the current one is marked with a bullet.
        assertEquals("Tabs (2)", shadowOf(tabs).getTitle());
        assertEquals("Example", shadowOf(tabs).getItems()[1]);
        assertEquals("• New tab", shadowOf(tabs).getItems()[2]);
        // Switching restores that tab's view and puts its URL back into the address bar.
        shadowOf(tabs).clickOnItem(1);
        assertSame(first, web(activity));
        assertEquals("http://example.com", address(activity));

        activity.findViewById(R.id.buttonTabs).performClick();
        // The negative button closes the current tab, and the remaining tab becomes current.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertSame(second, web(activity));
        activity.findViewById(R.id.buttonTabs).performClick();
        assertEquals("Tabs (1)", shadowOf(dialog()).getTitle());
        // Closing the only tab keeps the same view in place, with START still its last load, so
        // the browser never ends up with no tab.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertSame(second, web(activity));
        assertEquals(START, loaded(activity));
    }

    /**
     * Calls onCreateWindow as a page script would. isDialog is always false here, and gesture says
     * whether a user action caused the request.
     */
    static boolean openWindow(Activity activity, boolean gesture, Message message) {
        WebView view = web(activity);
        return shadowOf(view).getWebChromeClient().onCreateWindow(view, false, gesture, message);
    }

    @Test
    public void pageWindowsOpenAsTabsUnlessBlocked() throws Exception {
        Activity activity = browser();
        WebView first = web(activity);
        WebView.WebViewTransport transport = first.new WebViewTransport();
        // The transport travels as the Message's obj. The browser is expected to put the new
        // WebView into it, which transport.getWebView() later checks.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

        // With default settings, a window requested without a user gesture is refused and a toast
        // explains why.
        assertFalse(openWindow(activity, false, message));
        assertEquals("Pop-up blocked.", toast());
        // With a gesture, the window opens as a new current tab and is handed back to the opener
        // through the transport.
        assertTrue(openWindow(activity, true, message));
        WebView popup = web(activity);
        assertTrue(popup != first);
        assertSame(popup, transport.getWebView());

        // When the page closes its window, the browser removes that tab and returns to the opener.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertSame(first, web(activity));

        // With new windows in tabs turned off, the request is declined and no tab is added, even
        // though block_popups is off too. A bare Message is enough on this path.
        activity = browser("new_windows_in_tabs", false, "block_popups", false);
        first = web(activity);
        assertFalse(openWindow(activity, false, Message.obtain()));
        assertSame(first, web(activity));
    }

    @Test
    public void bookmarksAddListAndOpen() throws Exception {
        Activity activity = browser();
        // Item 1 lists bookmarks. With none stored, a toast is shown instead of a list.
        choose(activity, R.id.buttonBookmarks, 1);
        assertEquals("No bookmarks yet.", toast());

        go(activity, "example.com");
        // Item 0 saves the current page. With no title received, the URL is also stored as the
        // title.
        choose(activity, R.id.buttonBookmarks, 0);
        assertEquals("Bookmark saved.", toast());
        assertEquals("http://example.com", data("bookmarks").getJSONObject(0).getString("url"));
        assertEquals("http://example.com", data("bookmarks").getJSONObject(0).getString("title"));
        // Saving the same URL again is refused, so the stored array still has one entry.
        choose(activity, R.id.buttonBookmarks, 0);
        assertEquals("Page is already bookmarked.", toast());
        assertEquals(1, data("bookmarks").length());

        go(activity, "example.org");
        // After moving to another page, choosing the bookmark loads its URL again.
        AlertDialog list = choose(activity, R.id.buttonBookmarks, 1);
        assertEquals("http://example.com", shadowOf(list).getItems()[0]);
        shadowOf(list).clickOnItem(0);
        assertEquals("http://example.com", loaded(activity));

        // A pop-up tab opened with a gesture has loaded nothing, so there is no page to bookmark.
        openWindow(activity, true, Message.obtain(new Handler(Looper.getMainLooper()), 0,
            web(activity).new WebViewTransport()));
        choose(activity, R.id.buttonBookmarks, 0);
        assertEquals("There is no page to bookmark.", toast());
    }

    @Test
    public void historyRecordsFinishedPagesNewestFirst() throws Exception {
        Activity activity = browser();
        WebView view = web(activity);
        // Finishes 55 different pages, numbered 0 to 54, then revisits 52, then finishes the start
        // page and about:blank.
        for (int i = 0; i < 55; i++) {
            client(view).onPageFinished(view, "http://example.com/" + i);
        }
        client(view).onPageFinished(view, "http://example.com/52");
        client(view).onPageFinished(view, START);
        client(view).onPageFinished(view, "about:blank");

        JSONArray history = data("history");
        // The list is capped at 50 entries, newest first. Revisiting 52 moves it to the front
        // instead of duplicating it, and START and about:blank are not recorded. That gives the
        // order 52, 54, 53, 51 and so on down to 5, with 0 to 4 dropped.
        assertEquals(50, history.length());
        assertEquals("http://example.com/52", history.getJSONObject(0).getString("url"));
        assertEquals("http://example.com/54", history.getJSONObject(1).getString("url"));
        assertEquals("http://example.com/53", history.getJSONObject(2).getString("url"));
        assertEquals("http://example.com/5", history.getJSONObject(49).getString("url"));
    }

    @Test
    public void historyListOpensEntryAndClears() throws Exception {
        Activity activity = browser();
        // With nothing recorded, the History button shows a toast instead of a list.
        activity.findViewById(R.id.buttonHistory).performClick();
        assertEquals("Browsing history is empty.", toast());

        WebView view = web(activity);
        client(view).onPageFinished(view, "http://example.com/");
        activity.findViewById(R.id.buttonHistory).performClick();
        // Item 0 is the newest entry, and choosing it loads that URL.
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("http://example.com/", loaded(activity));

        // Menu item 4 empties the stored list and also clears this WebView's back/forward history.
        choose(activity, R.id.buttonBrowserMenu, 4);
        assertEquals("Browsing history cleared.", toast());
        assertEquals(0, data("history").length());
        assertTrue(shadowOf(view).wasClearHistoryCalled());
    }

    @Test
    public void menuOpensSettingsFindsStopsAndClears() throws Exception {
        Activity activity = browser();
        // Menu item 0 starts the settings screen for a result, so the browser can react when it
        // returns.
        choose(activity, R.id.buttonBrowserMenu, 0);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BrowserSettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Installed before the find dialog, so only engine calls made from here on are recorded.
        List<String> calls = engineCalls(web(activity));
        AlertDialog find = choose(activity, R.id.buttonBrowserMenu, 2);
        // Confirming find with an empty field must not reach the engine at all.
        press(find, AlertDialog.BUTTON_POSITIVE);
        assertTrue(calls.isEmpty());
        find = choose(activity, R.id.buttonBrowserMenu, 2);
        // The find dialog's custom view holds the EditText as its first child.
        EditText text = (EditText) ((ViewGroup) shadowOf(find).getView()).getChildAt(0);
        text.setText("apples");
        press(find, AlertDialog.BUTTON_POSITIVE);
        // The log holds exactly one call, findAll with the typed text, which shows nothing else
        // reached the engine.
        assertEquals("[findAll[apples]]", calls.toString());

        // A started load gives Stop something to stop. Item 3 must call stopLoading and leave the
        // progress bar GONE.
        client(web(activity)).onPageStarted(web(activity), "http://example.com/", null);
        choose(activity, R.id.buttonBrowserMenu, 3);
        assertTrue(calls.contains("stopLoading"));
        assertEquals(View.GONE, activity.findViewById(R.id.browserProgress).getVisibility());

        CookieManager.getInstance().setCookie("http://example.com/", "a=1");
        // Item 5 removes cookies and item 6 clears the WebView cache, and each reports with a
        // toast.
        choose(activity, R.id.buttonBrowserMenu, 5);
        assertNull(CookieManager.getInstance().getCookie("http://example.com/"));
        assertEquals("Cookies cleared.", toast());
        choose(activity, R.id.buttonBrowserMenu, 6);
        assertTrue(shadowOf(web(activity)).wasClearCacheCalled());
        assertEquals("Browser cache cleared.", toast());
    }

    @Test
    public void externalLinksAskThenOpenInOtherApp() throws Exception {
        Activity activity = browser();
        WebView view = web(activity);
        // Non-web schemes are intercepted (true) and never loaded by the WebView, while https is
        // left to it (false).
        assertTrue(client(view).shouldOverrideUrlLoading(view, "mailto:a@example.org"));
        assertFalse(client(view).shouldOverrideUrlLoading(view, "https://example.org/"));
        // The prompt shows the raw link, and nothing is started until the positive button is
        // pressed. Then an ACTION_VIEW intent carries the link as its data.
        AlertDialog ask = dialog();
        assertEquals("Open external application?", shadowOf(ask).getTitle());
        assertEquals("mailto:a@example.org", shadowOf(ask).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("mailto:a@example.org", opened.getDataString());

        // With confirmation turned off, the intent is started immediately.
        activity = browser("confirm_external_apps", false);
        view = web(activity);
        client(view).shouldOverrideUrlLoading(view, "tel:123");
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity fail when no activity matches the intent, so
        // the browser must handle that failure and show a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client(view).shouldOverrideUrlLoading(view, "tel:123");
        assertEquals("No application can open this link.", toast());
    }

    @Test
    public void downloadsGoToDownloadManager() throws Exception {
        Activity activity = browser();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The filename from Content-Disposition, not the URL's last segment get, becomes the
        // request title and appears in the toast. The URL goes into the request unchanged, query
        // included.
        shadowOf(web(activity)).getDownloadListener().onDownloadStart("https://example.com/get?id=7",
            "Agent", "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("report.pdf", shadowOf(request).getTitle());
        assertEquals("https://example.com/get?id=7", shadowOf(request).getUri().toString());
        assertEquals("Download started: report.pdf", toast());

        // A file: URL is refused with a toast, and no request is added, so the count stays at 1.
        shadowOf(web(activity)).getDownloadListener().onDownloadStart("file:///sdcard/a.pdf",
            "Agent", null, "application/pdf", 10);
        assertEquals("Unable to download this file.", toast());
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void loadFailureOffersRetry() throws Exception {
        Activity activity = browser();
        WebView view = web(activity);
        go(activity, "example.com/missing");
        // An error for a URL other than the one requested, here an image, shows no dialog.
        client(view).onReceivedError(view, -2, "Host not found", "http://example.com/img.png");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The same error for the requested URL offers a retry.
        client(view).onReceivedError(view, -2, "Host not found", "http://example.com/missing");
        AlertDialog failed = dialog();
        assertEquals("Page load failed", shadowOf(failed).getTitle());
        // Loading something else first shows that Retry reloads the failed URL rather than
        // whatever is current.
        view.loadUrl("about:blank");
        press(failed, AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://example.com/missing", loaded(activity));
    }

    @Test
    public void certificateErrorsCancelUnlessIgnored() throws Exception {
        Activity activity = browser();
        WebView view = web(activity);
        SslErrorHandler handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
        // By default the handler is cancelled and a dialog explains why. A null SslError must not
        // break this path.
        client(view).onReceivedSslError(view, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertEquals("Secure connection failed", shadowOf(dialog()).getTitle());

        activity = browser("ignore_ssl_errors", true);
        view = web(activity);
        handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
        // With ignore_ssl_errors set, each error proceeds. Two errors with one toast show that the
        // warning is not repeated.
        client(view).onReceivedSslError(view, handler, null);
        client(view).onReceivedSslError(view, handler, null);
        assertTrue(shadowOf(handler).wasProceedCalled());
        assertFalse(shadowOf(handler).wasCancelCalled());
        assertEquals("WARNING: SSL certificate protection is disabled.", toast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
