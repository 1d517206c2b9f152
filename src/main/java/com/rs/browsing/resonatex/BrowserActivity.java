/*
 * Runs a tabbed web browser inside one activity, where every tab owns a WebView but only the
 * current tab's WebView sits in a fixed slot of a LinearLayout. Address bar input, history and
 * bookmark picks are turned into URLs and then routed through handleInternalUrl, isWebViewUrl and
 * confirmExternalUrl, in that order. Every WebView shares the client callbacks built in
 * configureWebView, and those callbacks compare the calling view with the webView field so that
 * only the current tab drives the address bar, the progress bar and the error dialogs. Settings
 * and browsing data live in two SharedPreferences files, with history and bookmarks kept as JSON
 * arrays of title/url objects, newest first.
 */
package com.rs.browsing.resonatex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity owns every tab's WebView and destroys them all in onDestroy. All work happens on
 * the UI thread, so the shared fields below are never touched concurrently.
 */
public class BrowserActivity extends Activity {
    /**
     * Bundled asset page used as the home page when none is configured. updateAddressBar shows an
     * empty address bar instead of this URL.
     */
    private static final String START_PAGE_URL = "file:///android_asset/start.html";

    /**
     * Holds the history and bookmarks JSON. The settings file named below is only read in this
     * class, and it is read again each time settings are applied or a callback needs a value.
     */
    private static final String DATA_PREFS = "resonatex_browser_data";
    private static final String SETTINGS_PREFS = "resonatex_settings";

    private static final String KEY_HISTORY = "history";
    private static final String KEY_BOOKMARKS = "bookmarks";

    private static final String KEY_HOMEPAGE = "homepage";
    private static final String KEY_SEARCH_ENGINE = "search_engine";
    private static final String KEY_JAVASCRIPT = "javascript_enabled";
    private static final String KEY_DOM_STORAGE = "dom_storage_enabled";
    private static final String KEY_IMAGES = "images_enabled";
    private static final String KEY_COOKIES = "cookies_enabled";
    private static final String KEY_ZOOM_CONTROLS = "zoom_controls_enabled";
    private static final String KEY_OVERVIEW_MODE = "overview_mode";
    private static final String KEY_WIDE_VIEWPORT = "wide_viewport";
    private static final String KEY_SAVE_FORM_DATA = "save_form_data";
    private static final String KEY_BLOCK_POPUPS = "block_popups";
    private static final String KEY_NEW_WINDOWS_IN_TABS = "new_windows_in_tabs";
    private static final String KEY_CACHE_MODE = "cache_mode";
    private static final String KEY_CONFIRM_EXTERNAL = "confirm_external_apps";
    private static final String KEY_IGNORE_SSL_ERRORS = "ignore_ssl_errors";
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_USER_AGENT_MODE = "user_agent_mode";
    private static final String KEY_CUSTOM_USER_AGENT = "custom_user_agent";

    /**
     * Only these three strings are accepted as user agent modes. getUserAgentMode maps any other
     * stored value to USER_AGENT_SYSTEM.
     */
    private static final String USER_AGENT_SYSTEM = "system";
    private static final String USER_AGENT_MOBILE = "mobile";
    private static final String USER_AGENT_CUSTOM = "custom";

    private static final String MOBILE_USER_AGENT =
        "Mozilla/5.0 (Linux; U; Android 4.0.4; en-us) "
            + "AppleWebKit/534.30 (KHTML, like Gecko) "
            + "Version/4.0 Mobile Safari/534.30";

    /**
     * Any URL starting with this prefix, compared case-insensitively, is caught by
     * handleInternalUrl and is never loaded as a page. Its q parameter becomes a search instead.
     */
    private static final String INTERNAL_SEARCH_PREFIX = "resonatex://search";

    /**
     * The caps count the new entry too, so at most one new item plus 49 older ones are kept in
     * history, and one plus 99 in bookmarks.
     */
    private static final int MAX_HISTORY = 50;
    private static final int MAX_BOOKMARKS = 100;
    /**
     * Request code that onActivityResult matches to know that the settings screen has returned.
     */
    private static final int REQUEST_SETTINGS = 1001;

    /**
     * Tabs in the order the tab dialog lists them. currentTabIndex is an index into this list, and
     * each entry's WebView is held here whether or not it is attached to the layout.
     */
    private final ArrayList<BrowserTab> tabs = new ArrayList<BrowserTab>();

    private View browserRoot;
    private EditText editAddress;
    private Button buttonBack;
    private Button buttonForward;
    private Button buttonReload;
    private Button buttonHome;
    private Button buttonGo;
    private Button buttonBookmarks;
    private Button buttonHistory;
    private Button buttonTabs;
    private Button buttonMenu;

    private ProgressBar browserProgress;
    /**
     * The current tab's WebView, and the only one attached to webViewParent. It is null only
     * briefly, while the current tab is being closed. Every callback checks against this field to
     * decide whether to update the UI.
     */
    private WebView webView;
    /**
     * Parent and child position of the WebView declared in the layout. They are captured once, so
     * every tab later goes into the same slot.
     */
    private LinearLayout webViewParent;
    private int webViewIndex;

    /**
     * Must stay equal to the index of webView in tabs. closeTabForWebView shifts it down when an
     * earlier tab is removed.
     */
    private int currentTabIndex = 0;

    private SharedPreferences settingsPreferences;
    private SharedPreferences browserData;

    /**
     * The warning toast for ignored SSL errors is shown at most once per activity instance. The
     * two dialog flags stop repeated errors from stacking dialogs, and each is reset by its
     * dialog's dismiss listener.
     */
    private boolean insecureSslWarningShown;
    private boolean sslErrorDialogShowing;
    private boolean loadErrorDialogShowing;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE lets the layout shrink above the keyboard, and ALWAYS_HIDDEN keeps the
        // keyboard closed when the activity opens.
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        setContentView(R.layout.activity_browser);

        settingsPreferences = getSharedPreferences(SETTINGS_PREFS, MODE_PRIVATE);
        browserData = getSharedPreferences(DATA_PREFS, MODE_PRIVATE);

        insecureSslWarningShown = false;
        sslErrorDialogShowing = false;
        loadErrorDialogShowing = false;

        // Has to run before CookieSyncManager.getInstance() is called in onPause and clearCookies.
        CookieSyncManager.createInstance(this);

        // The order matters: findViews fills the fields that the next calls use, prepareFirstTab
        // configures the first WebView before any listener can touch it, and the home page loads
        // only after everything is wired.
        findViews();
        keepKeyboardClosedOnStartup();
        prepareFirstTab();
        configureControls();

        loadHomePage(webView);
    }

    /**
     * The casts assume the layout ids refer to these widget types. A mismatch throws
     * ClassCastException at startup.
     */
    private void findViews() {
        browserRoot = findViewById(R.id.browserRoot);
        editAddress = (EditText) findViewById(R.id.editAddress);

        buttonBack = (Button) findViewById(R.id.buttonBrowserBack);
        buttonForward = (Button) findViewById(R.id.buttonBrowserForward);
        buttonReload = (Button) findViewById(R.id.buttonBrowserReload);
        buttonHome = (Button) findViewById(R.id.buttonBrowserHome);
        buttonGo = (Button) findViewById(R.id.buttonBrowserGo);

        buttonBookmarks = (Button) findViewById(R.id.buttonBookmarks);
        buttonHistory = (Button) findViewById(R.id.buttonHistory);
        buttonTabs = (Button) findViewById(R.id.buttonTabs);
        buttonMenu = (Button) findViewById(R.id.buttonBrowserMenu);

        browserProgress = (ProgressBar) findViewById(R.id.browserProgress);
        webView = (WebView) findViewById(R.id.webView);
    }

    /**
     * Records the slot before switchToTab can ever detach the layout's WebView, because once
     * detached its parent and index can no longer be read.
     */
    private void prepareFirstTab() {
        ViewParentInfo parentInfo = getWebViewParentInfo(webView);
        webViewParent = parentInfo.parent;
        webViewIndex = parentInfo.index;

        BrowserTab firstTab = new BrowserTab(webView);
        tabs.add(firstTab);
        currentTabIndex = 0;

        configureWebView(webView);
    }

    private ViewParentInfo getWebViewParentInfo(WebView targetWebView) {
        // The cast requires the layout's WebView to be a direct child of a LinearLayout. Any other
        // parent type throws here.
        LinearLayout parent = (LinearLayout) targetWebView.getParent();
        int index = parent.indexOfChild(targetWebView);
        return new ViewParentInfo(parent, index);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView targetWebView) {
        // Sets baseline values first. applyWebSettings, called below, then overwrites most of them
        // from preferences (for example wide viewport is set to true here and then to the stored
        // value), so preference-driven behaviour belongs in applyWebSettings.
        WebSettings settings = targetWebView.getSettings();

        boolean javaScriptEnabled = settingsPreferences.getBoolean(KEY_JAVASCRIPT, true);
        boolean imagesEnabled = settingsPreferences.getBoolean(KEY_IMAGES, true);
        boolean cookiesEnabled = settingsPreferences.getBoolean(KEY_COOKIES, true);
        boolean zoomControlsEnabled = settingsPreferences.getBoolean(KEY_ZOOM_CONTROLS, true);

        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setLoadsImagesAutomatically(imagesEnabled);
        settings.setBlockNetworkImage(!imagesEnabled);
        settings.setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(zoomControlsEnabled);
        } else {
            settings.setBuiltInZoomControls(zoomControlsEnabled);
        }

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(imagesEnabled);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSaveFormData(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        CookieManager.getInstance().setAcceptCookie(cookiesEnabled);

        applyWebSettings(targetWebView);

        targetWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Decides, for every navigation a page starts, whether it stays in the WebView. Returning
        // true cancels the WebView's own load.
        targetWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is left to the WebView to handle.
                if (url == null) {
                    return false;
                }

                // Internal search links are consumed here and turned into a search load in the
                // same view, which may be a background tab.
                if (handleInternalUrl(view, url)) {
                    return true;
                }

                // http(s) and the other schemes that isWebViewUrl accepts stay in the WebView.
                // Anything else, for example a mailto: link, is cancelled here and offered to
                // another app through confirmExternalUrl.
                if (isHttpOrHttpsUrl(url)) {
                    return false;
                }

                if (isWebViewUrl(url)) {
                    return false;
                }

                confirmExternalUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Background tabs keep loading but don't touch the address bar, the progress bar
                // or the buttons.
                if (view == webView) {
                    if (url != null) {
                        updateAddressBar(url);
                    }

                    browserProgress.setVisibility(View.VISIBLE);
                    updateNavigationButtons();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // History is recorded for every tab, including background ones, before the
                // current-tab check.
                if (url != null) {
                    String title = view.getTitle();
                    String visibleUrl = getUserVisibleUrl(url);
                    recordHistory(title, visibleUrl);
                }

                if (view == webView) {
                    if (url != null) {
                        updateAddressBar(url);
                    }

                    updateNavigationButtons();

                    // When the configured home page finishes loading, focus is pulled out of the
                    // address bar so the keyboard doesn't open over it.
                    if (isConfiguredHomePageUrl(url)) {
                        preventStartPageKeyboard();
                    }
                }
            }

            @Override
            public void onReceivedError(
                WebView view,
                int errorCode,
                String description,
                String failingUrl
            ) {
                if (view != webView) {
                    return;
                }

                // Only a failure whose URL equals the URL the view currently reports reaches the
                // dialog. Errors for other URLs are ignored, and so are errors from background
                // tabs.
                if (failingUrl != null && !failingUrl.equals(view.getUrl())) {
                    return;
                }

                showLoadFailureDialog(failingUrl, description);
            }

            @Override
            public void onReceivedSslError(
                WebView view,
                SslErrorHandler handler,
                SslError error
            ) {
                // With the ignore setting on, the load continues despite the certificate error and
                // a single warning toast is shown for this activity instance.
                if (shouldIgnoreSslErrors()) {
                    handler.proceed();

                    if (!insecureSslWarningShown) {
                        insecureSslWarningShown = true;
                        Toast.makeText(
                            BrowserActivity.this,
                            "WARNING: SSL certificate protection is disabled.",
                            Toast.LENGTH_LONG
                        ).show();
                    }

                    return;
                }

                // The connection is cancelled before the dialog is shown. Background tabs cancel
                // silently, without any dialog.
                handler.cancel();

                if (view == webView) {
                    showSslErrorDialog();
                }
            }
        });

        targetWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (view != webView) {
                    return;
                }

                // Reaching 100 hides the bar, and any lower value shows it again, so a new load
                // that starts after a finished one brings it back.
                browserProgress.setProgress(newProgress);

                if (newProgress >= 100) {
                    browserProgress.setVisibility(View.GONE);
                } else {
                    browserProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Keeps the tab dialog labels current for every tab. Null or empty titles leave
                // the previous title, which starts as "New tab".
                BrowserTab tab = findTab(view);
                if (tab != null && title != null && title.length() > 0) {
                    tab.title = title;
                }
            }

            @Override
            public boolean onCreateWindow(
                WebView view,
                boolean isDialog,
                boolean isUserGesture,
                Message resultMsg
            ) {
                // Both preferences are read when the window is requested, so a changed setting
                // takes effect without reconfiguring the view.
                boolean blockPopups = settingsPreferences.getBoolean(KEY_BLOCK_POPUPS, true);
                boolean newWindowsAsTabs = settingsPreferences.getBoolean(
                    KEY_NEW_WINDOWS_IN_TABS,
                    true
                );

                // With blocking on, only windows opened by a user gesture get through. Returning
                // false tells the WebView that no window was created.
                if (blockPopups && !isUserGesture) {
                    Toast.makeText(
                        BrowserActivity.this,
                        "Pop-up blocked.",
                        Toast.LENGTH_SHORT
                    ).show();
                    return false;
                }

                if (!newWindowsAsTabs) {
                    return false;
                }

                // The new tab becomes current before it is handed over. The opener's request loads
                // into it only after the transport receives the view and the message is sent back.
                WebView newTabWebView = createEmptyTab(true);
                WebView.WebViewTransport transport =
                    (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newTabWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView view) {
                // A script's window.close() closes that tab. If it is the only tab,
                // closeTabForWebView reloads the home page instead.
                closeTabForWebView(view);
            }
        });

        targetWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(
                String url,
                String userAgent,
                String contentDisposition,
                String mimeType,
                long contentLength
            ) {
                // The content length is dropped, because the download manager determines the size
                // itself.
                startDownload(url, userAgent, contentDisposition, mimeType);
            }
        });
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void applyWebSettings(WebView targetWebView) {
        // Returns without changes for a null view, so a caller can pass any tab entry.
        if (targetWebView == null) {
            return;
        }

        WebSettings settings = targetWebView.getSettings();

        boolean javaScriptEnabled = settingsPreferences.getBoolean(KEY_JAVASCRIPT, true);
        boolean imagesEnabled = settingsPreferences.getBoolean(KEY_IMAGES, true);
        boolean cookiesEnabled = settingsPreferences.getBoolean(KEY_COOKIES, true);
        boolean zoomControlsEnabled = settingsPreferences.getBoolean(KEY_ZOOM_CONTROLS, true);
        boolean domStorageEnabled = settingsPreferences.getBoolean(KEY_DOM_STORAGE, true);
        boolean saveFormData = settingsPreferences.getBoolean(KEY_SAVE_FORM_DATA, true);
        boolean wideViewport = settingsPreferences.getBoolean(KEY_WIDE_VIEWPORT, true);
        boolean overviewMode = settingsPreferences.getBoolean(KEY_OVERVIEW_MODE, true);
        boolean blockPopups = settingsPreferences.getBoolean(KEY_BLOCK_POPUPS, true);

        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(domStorageEnabled);
        // Database storage follows the DOM storage setting. getDir creates the private directory
        // on first use, and it is only set as the database path while storage is on.
        settings.setDatabaseEnabled(domStorageEnabled);
        if (domStorageEnabled) {
            File databaseDirectory = getDir("webview_databases", MODE_PRIVATE);
            settings.setDatabasePath(databaseDirectory.getPath());
        }
        settings.setLoadsImagesAutomatically(imagesEnabled);
        settings.setBlockNetworkImage(!imagesEnabled);
        // Network loads are switched back on explicitly every time settings are applied.
        settings.setBlockNetworkLoads(false);
        settings.setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(zoomControlsEnabled);
        } else {
            settings.setBuiltInZoomControls(zoomControlsEnabled);
        }

        settings.setUseWideViewPort(wideViewport);
        settings.setLoadWithOverviewMode(overviewMode);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLightTouchEnabled(true);
        settings.setNeedInitialFocus(false);
        settings.setSaveFormData(saveFormData);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setSupportMultipleWindows(true);
        // Scripts may open windows on their own only when pop-up blocking is off. onCreateWindow
        // still applies its own user-gesture check when a window is requested.
        settings.setJavaScriptCanOpenWindowsAutomatically(!blockPopups);
        // The cache mode, text size and user agent come from the helpers below, so a new stored
        // value needs a matching branch there.
        settings.setCacheMode(getSelectedCacheMode());

        applyTextSize(settings);
        applyUserAgent(settings);

        // CookieManager is process-wide, so this applies to all tabs at once. Every tab reads the
        // same preference, so the tabs never disagree.
        CookieManager.getInstance().setAcceptCookie(cookiesEnabled);
    }

    /**
     * A null configured agent resets the WebView to its default string. A non-null one is written
     * only when it differs from the current string.
     */
    private void applyUserAgent(WebSettings settings) {
        String customUserAgent = getConfiguredUserAgent();
        String currentUserAgent = settings.getUserAgentString();

        if (customUserAgent == null) {
            settings.setUserAgentString(null);
        } else if (!customUserAgent.equals(currentUserAgent)) {
            settings.setUserAgentString(customUserAgent);
        }
    }


    /**
     * Maps an empty or unknown stored mode to system. For example, a stored "desktop" returns
     * "system", and so does a missing key.
     */
    private String getUserAgentMode() {
        String value = settingsPreferences.getString(KEY_USER_AGENT_MODE, "");
        if (value == null || value.length() == 0) {
            return USER_AGENT_SYSTEM;
        }

        if (USER_AGENT_SYSTEM.equals(value)
            || USER_AGENT_MOBILE.equals(value)
            || USER_AGENT_CUSTOM.equals(value)) {
            return value;
        }

        return USER_AGENT_SYSTEM;
    }

    /**
     * Returns null whenever the system default should be used. A custom string is accepted only
     * after trimming, only if it is 1 to 512 characters long, and only if it contains no CR or LF.
     * Because trim removes leading and trailing line breaks, "Foo/1.0\n" becomes "Foo/1.0" and is
     * accepted, while "Foo\nBar" is rejected and falls back to null.
     */
    private String getConfiguredUserAgent() {
        String mode = getUserAgentMode();

        if (USER_AGENT_MOBILE.equals(mode)) {
            return MOBILE_USER_AGENT;
        }

        if (USER_AGENT_CUSTOM.equals(mode)) {
            String value = settingsPreferences.getString(KEY_CUSTOM_USER_AGENT, "");
            if (value != null) {
                value = value.trim();

                if (value.length() > 0
                    && value.length() <= 512
                    && value.indexOf('\r') < 0
                    && value.indexOf('\n') < 0) {
                    return value;
                }
            }
        }

        return null;
    }


    @SuppressWarnings("deprecation")
    private void applyTextSize(WebSettings settings) {
        // The stored values small, large and largest each map to one size. Anything else,
        // including a missing key, gives NORMAL.
        String textSize = settingsPreferences.getString(KEY_TEXT_SIZE, "normal");

        if ("small".equals(textSize)) {
            settings.setTextSize(WebSettings.TextSize.SMALLER);
        } else if ("large".equals(textSize)) {
            settings.setTextSize(WebSettings.TextSize.LARGER);
        } else if ("largest".equals(textSize)) {
            settings.setTextSize(WebSettings.TextSize.LARGEST);
        } else {
            settings.setTextSize(WebSettings.TextSize.NORMAL);
        }
    }

    /**
     * prefer_cache and no_cache map to their modes, and every other value gives LOAD_DEFAULT.
     */
    private int getSelectedCacheMode() {
        String cacheMode = settingsPreferences.getString(KEY_CACHE_MODE, "default");

        if ("prefer_cache".equals(cacheMode)) {
            return WebSettings.LOAD_CACHE_ELSE_NETWORK;
        }

        if ("no_cache".equals(cacheMode)) {
            return WebSettings.LOAD_NO_CACHE;
        }

        return WebSettings.LOAD_DEFAULT;
    }

    /**
     * Each tab has its own try block, so an exception from one WebView doesn't leave the remaining
     * tabs with stale settings.
     */
    private void applySettingsToAllTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            try {
                applyWebSettings(tabs.get(i).webView);
            } catch (Exception exception) {
                // Keep applying settings to the remaining tabs.
            }
        }
    }

    /**
     * The back, forward, reload and home buttons act only on the current tab, and they read
     * webView when clicked, so they follow tab switches.
     */
    private void configureControls() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    reloadCurrentPage();
                }
            }
        });

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    loadHomePage(webView);
                }
            }
        });

        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAddressBar();
            }
        });

        editAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME Go action or a hardware Enter key-down. Other events return
                // false so the default handling still runs.
                boolean goAction = actionId == EditorInfo.IME_ACTION_GO;
                boolean enterKey = event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;

                if (!goAction && !enterKey) {
                    return false;
                }

                loadAddressBar();
                return true;
            }
        });

        editAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Selecting the whole address on focus means typing replaces the URL instead
                    // of adding to it.
                    editAddress.selectAll();
                }
            }
        });

        buttonBookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBookmarkMenu();
            }
        });

        buttonHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
            }
        });

        buttonTabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTabs();
            }
        });

        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrowserMenu();
            }
        });

        // Sets the initial enabled state. After this the page callbacks and tab switches keep it
        // current.
        updateNavigationButtons();
    }

    /**
     * Blank or whitespace-only input does nothing. The keyboard is hidden before navigating so the
     * page isn't left covered.
     */
    private void loadAddressBar() {
        String input = editAddress.getText().toString().trim();
        if (input.length() == 0) {
            return;
        }

        hideKeyboard();

        String url = convertInputToUrl(input);
        navigateToUrl(url);
    }

    private String convertInputToUrl(String input) {
        String lowerInput = input.toLowerCase();
        if (lowerInput.matches("^[a-z][a-z0-9+.-]*:.*")
            && !lowerInput.matches("^(localhost|[a-z0-9-]+(\\.[a-z0-9-]+)+):[0-9]+([/?#].*)?$")) {
            return input;
        }

        boolean looksLikeAddress = input.indexOf(' ') == -1
            && (Patterns.WEB_URL.matcher(input).matches()
            || lowerInput.startsWith("localhost")
            || lowerInput.startsWith("127."));

        if (looksLikeAddress) {
            return "http://" + input;
        }

        return createSearchUrl(input);
    }

    /**
     * A single indirection point, so every search, typed or internal, goes through the same engine
     * choice.
     */
    private String createSearchUrl(String query) {
        return createDirectSearchUrl(query);
    }

    /**
     * An unknown or missing engine value falls back to the last URL. The query is form-encoded, so
     * "a b&c" becomes "a+b%26c".
     */
    private String createDirectSearchUrl(String query) {
        String engine = settingsPreferences.getString(KEY_SEARCH_ENGINE, "google");

        String encodedQuery = encodeUrlParameter(query);

        if ("bing".equals(engine)) {
            return "https://www.bing.com/search?q=" + encodedQuery;
        }

        if ("duckduckgo".equals(engine)) {
            return "https://duckduckgo.com/?q=" + encodedQuery;
        }

        return "https://www.google.com/search?q=" + encodedQuery;
    }

    /**
     * Off unless it has been explicitly stored as true.
     */
    private boolean shouldIgnoreSslErrors() {
        return settingsPreferences.getBoolean(KEY_IGNORE_SSL_ERRORS, false);
    }

    /**
     * A null value becomes an empty string. If encoding throws, the raw value is used unencoded.
     */
    private String encodeUrlParameter(String value) {
        if (value == null) {
            return "";
        }

        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception exception) {
            return value;
        }
    }

    private boolean isHttpOrHttpsUrl(String url) {
        if (url == null) {
            return false;
        }

        String lowerUrl = url.toLowerCase();
        return lowerUrl.startsWith("http://")
            || lowerUrl.startsWith("https://");
    }

    /**
     * Every page load in this class funnels through here. Null or empty URLs and a null view are
     * ignored silently.
     */
    private void loadUrlWithCurrentMode(WebView targetWebView, String url) {
        if (targetWebView == null || url == null || url.length() == 0) {
            return;
        }

        targetWebView.loadUrl(url);
    }

    private void reloadCurrentPage() {
        if (webView == null) {
            return;
        }

        webView.reload();
    }

    /**
     * Identity mapping, but history, bookmarks, the address bar and the home page check all go
     * through it, so one change here changes how URLs are stored and compared everywhere.
     */
    private String getUserVisibleUrl(String url) {
        return url;
    }

    /**
     * Internal search URLs are shown as their query text, for example a q value of "red%20shoes"
     * displays as "red shoes". Parse failures, or a missing q parameter, show the raw URL instead.
     */
    private String getAddressDisplayValue(String url) {
        String visibleUrl = getUserVisibleUrl(url);

        if (visibleUrl == null) {
            return "";
        }

        if (visibleUrl.toLowerCase().startsWith(INTERNAL_SEARCH_PREFIX)) {
            try {
                Uri uri = Uri.parse(visibleUrl);
                String query = uri.getQueryParameter("q");
                if (query != null) {
                    return query;
                }
            } catch (Exception exception) {
                // Fall back to the raw internal URL.
            }
        }

        return visibleUrl;
    }

    /**
     * Applies the same routing as shouldOverrideUrlLoading to typed, history and bookmark URLs,
     * always in the current tab.
     */
    private void navigateToUrl(String url) {
        if (url == null || url.length() == 0) {
            return;
        }

        if (handleInternalUrl(webView, url)) {
            return;
        }

        if (isWebViewUrl(url)) {
            loadUrlWithCurrentMode(webView, url);
            return;
        }

        confirmExternalUrl(url);
    }

    /**
     * Schemes the WebView loads itself. Including javascript: means a javascript: URL typed or
     * picked from a list runs in the current page.
     */
    private boolean isWebViewUrl(String url) {
        if (url == null) {
            return false;
        }

        String lowerUrl = url.toLowerCase();

        return lowerUrl.startsWith("http://")
            || lowerUrl.startsWith("https://")
            || lowerUrl.startsWith("file://")
            || lowerUrl.startsWith("about:")
            || lowerUrl.startsWith("data:")
            || lowerUrl.startsWith("javascript:");
    }

    /**
     * Confirmation is on by default. The URL itself is shown as the dialog message, so the user
     * sees exactly what will be handed off.
     */
    private void confirmExternalUrl(final String url) {
        boolean confirm = settingsPreferences.getBoolean(KEY_CONFIRM_EXTERNAL, true);
        if (!confirm) {
            openExternalUrl(url);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
        builder.setTitle("Open external application?");
        builder.setMessage(url);
        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openExternalUrl(url);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * ActivityNotFoundException means no app accepts the URI. Any other exception, such as a
     * malformed URI, gets the generic message.
     */
    private void openExternalUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(
                BrowserActivity.this,
                "No application can open this link.",
                Toast.LENGTH_SHORT
            ).show();
        } catch (Exception exception) {
            Toast.makeText(
                BrowserActivity.this,
                "Unable to open this link.",
                Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * A missing or whitespace-only home page falls back to the start page. Focus is cleared only
     * when the target is the visible tab, because a background view has nothing on screen to
     * focus.
     */
    private void loadHomePage(WebView targetWebView) {
        String homePage = settingsPreferences.getString(KEY_HOMEPAGE, START_PAGE_URL);
        if (homePage == null || homePage.trim().length() == 0) {
            homePage = START_PAGE_URL;
        }

        if (targetWebView == webView) {
            preventStartPageKeyboard();
        }

        loadUrlWithCurrentMode(targetWebView, homePage);
    }

    /**
     * Returns true for every URL with the prefix, even when q is missing or blank, so such URLs
     * are swallowed without loading anything. Only a non-blank trimmed query starts a search in
     * the given view.
     */
    private boolean handleInternalUrl(WebView targetWebView, String url) {
        if (url == null) {
            return false;
        }

        String lowerUrl = url.toLowerCase();
        if (!lowerUrl.startsWith(INTERNAL_SEARCH_PREFIX)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            String query = uri.getQueryParameter("q");

            if (query == null) {
                return true;
            }

            query = query.trim();

            if (query.length() == 0) {
                return true;
            }

            String searchUrl = createSearchUrl(query);
            loadUrlWithCurrentMode(targetWebView, searchUrl);
        } catch (Exception exception) {
            Toast.makeText(
                BrowserActivity.this,
                "Unable to start search.",
                Toast.LENGTH_SHORT
            ).show();
        }

        return true;
    }

    private boolean isStartPageUrl(String url) {
        return START_PAGE_URL.equals(url);
    }

    /**
     * Uses the same blank fallback as loadHomePage, then compares by exact string equality, so
     * URLs that differ only by a trailing slash or by case don't count as the home page.
     */
    private boolean isConfiguredHomePageUrl(String url) {
        if (url == null) {
            return false;
        }

        String homePage = settingsPreferences.getString(KEY_HOMEPAGE, START_PAGE_URL);
        if (homePage == null || homePage.trim().length() == 0) {
            homePage = START_PAGE_URL;
        }

        return homePage.equals(getUserVisibleUrl(url));
    }

    /**
     * The start page shows an empty bar so the user can type straight away, and other URLs go
     * through getAddressDisplayValue.
     */
    private void updateAddressBar(String url) {
        if (url == null) {
            editAddress.setText("");
            return;
        }

        if (isStartPageUrl(url)) {
            editAddress.setText("");
        } else {
            editAddress.setText(getAddressDisplayValue(url));
        }
    }

    private void updateNavigationButtons() {
        if (webView == null) {
            buttonBack.setEnabled(false);
            buttonForward.setEnabled(false);
            return;
        }

        buttonBack.setEnabled(webView.canGoBack());
        buttonForward.setEnabled(webView.canGoForward());
    }

    /**
     * Height 0 with weight 1 makes the view fill the space its siblings leave. The tab is appended
     * at the end, and stays detached from the layout until switchToTab places it.
     */
    private WebView createEmptyTab(boolean makeCurrent) {
        WebView newWebView = new WebView(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1.0f
        );

        newWebView.setLayoutParams(params);

        BrowserTab tab = new BrowserTab(newWebView);
        tabs.add(tab);

        configureWebView(newWebView);

        if (makeCurrent) {
            switchToTab(tabs.size() - 1);
        }

        return newWebView;
    }

    /**
     * The new tab is already current when the home page starts loading, so loadHomePage also
     * clears the keyboard focus.
     */
    private void createNewTab() {
        WebView newWebView = createEmptyTab(true);
        loadHomePage(newWebView);
    }

    /**
     * Out-of-range indexes are ignored. Picking the tab already shown only refreshes the UI.
     */
    private void switchToTab(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }

        BrowserTab tab = tabs.get(index);

        if (tab.webView == webView) {
            currentTabIndex = index;
            updateBrowserUi();
            return;
        }

        // The old view is removed only if it still sits in the slot. webView is null while a
        // closed tab is being replaced, and this check skips that case.
        if (webView != null && webView.getParent() == webViewParent) {
            webViewParent.removeView(webView);
        }

        // addView throws if the child already has a parent, so the target view is detached from
        // wherever it is first.
        if (tab.webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tab.webView.getParent()).removeView(tab.webView);
        }

        webView = tab.webView;
        currentTabIndex = index;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1.0f
        );

        // The view is inserted at the recorded index, so it takes the original WebView's place
        // between its siblings.
        webViewParent.addView(webView, webViewIndex, params);
        updateBrowserUi();
    }

    /**
     * Loads nothing. It only syncs the address bar and the buttons to the newly current view, and
     * a view that has not loaded yet gives an empty bar.
     */
    private void updateBrowserUi() {
        if (webView == null) {
            return;
        }

        String url = webView.getUrl();
        if (url != null) {
            updateAddressBar(url);
        } else {
            editAddress.setText("");
        }

        updateNavigationButtons();
    }

    /**
     * Row 0 is the new-tab action, so row i+1 is tab i. With three tabs and tab 1 current, the
     * rows are "+ New tab", title0, "• title1", title2, and tapping row 2 calls switchToTab(1).
     */
    private void showTabs() {
        String[] names = new String[tabs.size() + 1];
        names[0] = "+ New tab";

        for (int i = 0; i < tabs.size(); i++) {
            String title = tabs.get(i).title;
            if (title == null || title.length() == 0) {
                title = "New tab";
            }

            if (i == currentTabIndex) {
                names[i + 1] = "• " + title;
            } else {
                names[i + 1] = title;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
        builder.setTitle("Tabs (" + tabs.size() + ")");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    createNewTab();
                } else {
                    switchToTab(which - 1);
                }
            }
        });
        builder.setNegativeButton("Close current tab", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeCurrentTab();
            }
        });
        builder.show();
    }

    /**
     * Goes through the same path as a script closing its window, so the last-tab rule applies here
     * as well.
     */
    private void closeCurrentTab() {
        if (webView == null) {
            return;
        }

        closeTabForWebView(webView);
    }

    /**
     * The last tab is never removed, it is stopped and sent back to the home page. Otherwise the
     * view is detached, dropped from the list and destroyed before a replacement is chosen.
     */
    private void closeTabForWebView(WebView targetWebView) {
        int index = findTabIndex(targetWebView);
        if (index < 0) {
            return;
        }

        if (tabs.size() <= 1) {
            targetWebView.stopLoading();
            loadHomePage(targetWebView);
            return;
        }

        boolean closingCurrentTab = index == currentTabIndex;

        if (targetWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) targetWebView.getParent()).removeView(targetWebView);
        }

        tabs.remove(index);
        targetWebView.stopLoading();
        targetWebView.destroy();

        // webView is cleared so switchToTab doesn't take its same-view shortcut or detach the
        // destroyed view. The next tab keeps the closed tab's position, clamped to the end:
        // closing C in [A,B,C] selects B, and closing B selects the new index 1, which is C.
        if (closingCurrentTab) {
            webView = null;
            int nextIndex = index;
            if (nextIndex >= tabs.size()) {
                nextIndex = tabs.size() - 1;
            }
            switchToTab(nextIndex);
        } else if (index < currentTabIndex) {
            currentTabIndex = currentTabIndex - 1;
        }
    }

    /**
     * Compares by reference and returns -1 for a view not in the list, for example a callback from
     * a view that has already been removed.
     */
    private int findTabIndex(WebView targetWebView) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).webView == targetWebView) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns null when the view isn't in the list, so callers must check before using the result.
     */
    private BrowserTab findTab(WebView targetWebView) {
        int index = findTabIndex(targetWebView);
        if (index < 0) {
            return null;
        }

        return tabs.get(index);
    }

    /**
     * Skips bundled assets, the fixed local prefix and about:blank, and uses the URL as the title
     * when the page has none. A revisited URL moves to the front: history [B, A, C] plus a visit
     * to A gives [A, B, C].
     */
    private void recordHistory(String title, String url) {
        if (url == null || url.length() == 0) {
            return;
        }

        if (url.startsWith("file:///android_asset/")
            || url.startsWith("http://resonatex.local/")
            || "about:blank".equals(url)) {
            return;
        }

        if (title == null || title.length() == 0) {
            title = url;
        }

        try {
            // If the stored JSON can't be parsed, the exception is swallowed and nothing is
            // written, so the stored history stays as it was.
            JSONArray oldHistory = new JSONArray(browserData.getString(KEY_HISTORY, "[]"));
            JSONArray newHistory = new JSONArray();

            JSONObject item = new JSONObject();
            item.put("title", title);
            item.put("url", url);
            newHistory.put(item);

            for (int i = 0; i < oldHistory.length() && newHistory.length() < MAX_HISTORY; i++) {
                JSONObject old = oldHistory.optJSONObject(i);
                if (old == null) {
                    continue;
                }

                String oldUrl = old.optString("url", "");
                if (url.equals(oldUrl)) {
                    continue;
                }

                newHistory.put(old);
            }

            // commit writes to disk synchronously on the UI thread, once for every finished page
            // load.
            browserData.edit()
                .putString(KEY_HISTORY, newHistory.toString())
                .commit();
        } catch (Exception exception) {
            // History must not stop page loading.
        }
    }

    /**
     * Builds parallel label and url arrays indexed the same way as the stored array. Entries that
     * aren't objects get an empty URL, which the click handler ignores.
     */
    private void showHistory() {
        try {
            JSONArray history = new JSONArray(browserData.getString(KEY_HISTORY, "[]"));
            if (history.length() == 0) {
                Toast.makeText(
                    BrowserActivity.this,
                    "Browsing history is empty.",
                    Toast.LENGTH_SHORT
                ).show();
                return;
            }

            final String[] labels = new String[history.length()];
            final String[] urls = new String[history.length()];

            for (int i = 0; i < history.length(); i++) {
                JSONObject item = history.optJSONObject(i);
                if (item == null) {
                    labels[i] = "Unknown page";
                    urls[i] = "";
                    continue;
                }

                // Every entry written by recordHistory has a title, so the URL fallback applies
                // only to entries without a title key.
                labels[i] = item.optString("title", item.optString("url", ""));
                urls[i] = item.optString("url", "");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
            builder.setTitle("History");
            builder.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = urls[which];
                    if (url != null && url.length() > 0) {
                        navigateToUrl(urls[which]);
                    }
                }
            });
            builder.setNegativeButton("Close", null);
            builder.show();
        } catch (Exception exception) {
            Toast.makeText(
                BrowserActivity.this,
                "Unable to read browsing history.",
                Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Row 0 adds the current page and row 1 lists the bookmarks, and the click handler depends on
     * this order.
     */
    private void showBookmarkMenu() {
        final String[] items = new String[] {
            "Add current page",
            "Open bookmarks"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
        builder.setTitle("Bookmarks");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    addCurrentBookmark();
                } else {
                    showBookmarks();
                }
            }
        });
        builder.setNegativeButton("Close", null);
        builder.show();
    }

    /**
     * Saves the current tab's URL. A URL that already exists, compared by exact string, is
     * reported and left where it is instead of moving to the front.
     */
    private void addCurrentBookmark() {
        if (webView == null) {
            return;
        }

        String url = getUserVisibleUrl(webView.getUrl());
        String title = webView.getTitle();

        if (url == null || url.length() == 0) {
            Toast.makeText(
                BrowserActivity.this,
                "There is no page to bookmark.",
                Toast.LENGTH_SHORT
            ).show();
            return;
        }

        if (title == null || title.length() == 0) {
            title = url;
        }

        try {
            JSONArray oldBookmarks = new JSONArray(browserData.getString(KEY_BOOKMARKS, "[]"));

            for (int i = 0; i < oldBookmarks.length(); i++) {
                JSONObject old = oldBookmarks.optJSONObject(i);
                if (old == null) {
                    continue;
                }

                if (url.equals(old.optString("url", ""))) {
                    Toast.makeText(
                        BrowserActivity.this,
                        "Page is already bookmarked.",
                        Toast.LENGTH_SHORT
                    ).show();
                    return;
                }
            }

            JSONArray newBookmarks = new JSONArray();

            JSONObject item = new JSONObject();
            item.put("title", title);
            item.put("url", url);
            newBookmarks.put(item);

            // The new bookmark is first and counts toward the cap, so when 100 are already stored
            // the oldest one is dropped.
            for (int i = 0; i < oldBookmarks.length() && newBookmarks.length() < MAX_BOOKMARKS; i++) {
                JSONObject old = oldBookmarks.optJSONObject(i);
                if (old != null) {
                    newBookmarks.put(old);
                }
            }

            browserData.edit()
                .putString(KEY_BOOKMARKS, newBookmarks.toString())
                .commit();

            Toast.makeText(
                BrowserActivity.this,
                "Bookmark saved.",
                Toast.LENGTH_SHORT
            ).show();
        } catch (Exception exception) {
            Toast.makeText(
                BrowserActivity.this,
                "Unable to save bookmark.",
                Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Same layout as showHistory, but reading the bookmarks array. The list order is newest first
     * because addCurrentBookmark puts new entries at the front.
     */
    private void showBookmarks() {
        try {
            JSONArray bookmarks = new JSONArray(browserData.getString(KEY_BOOKMARKS, "[]"));
            if (bookmarks.length() == 0) {
                Toast.makeText(
                    BrowserActivity.this,
                    "No bookmarks yet.",
                    Toast.LENGTH_SHORT
                ).show();
                return;
            }

            final String[] labels = new String[bookmarks.length()];
            final String[] urls = new String[bookmarks.length()];

            for (int i = 0; i < bookmarks.length(); i++) {
                JSONObject item = bookmarks.optJSONObject(i);
                if (item == null) {
                    labels[i] = "Unknown page";
                    urls[i] = "";
                    continue;
                }

                labels[i] = item.optString("title", item.optString("url", ""));
                urls[i] = item.optString("url", "");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
            builder.setTitle("Bookmarks");
            builder.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = urls[which];
                    if (url != null && url.length() > 0) {
                        navigateToUrl(urls[which]);
                    }
                }
            });
            builder.setNegativeButton("Close", null);
            builder.show();
        } catch (Exception exception) {
            Toast.makeText(
                BrowserActivity.this,
                "Unable to read bookmarks.",
                Toast.LENGTH_SHORT
            ).show();
        }
    }

    private void showBrowserMenu() {
        final String[] actions = new String[] {
            "Browser Settings",
            "Add bookmark",
            "Find on page",
            "Stop loading",
            "Clear history",
            "Clear cookies",
            "Clear cache"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
        builder.setTitle("Browser menu");
        // The which values are positions in the actions array, so reordering or inserting a menu
        // item needs the same change in these branches.
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openSettings();
                } else if (which == 1) {
                    addCurrentBookmark();
                } else if (which == 2) {
                    showFindDialog();
                } else if (which == 3) {
                    // The progress bar is hidden directly here instead of waiting for a progress
                    // callback.
                    if (webView != null) {
                        webView.stopLoading();
                        browserProgress.setVisibility(View.GONE);
                    }
                } else if (which == 4) {
                    clearHistory();
                } else if (which == 5) {
                    clearCookies();
                } else if (which == 6) {
                    clearCache();
                }
            }
        });
        builder.setNegativeButton("Close", null);
        builder.show();
    }

    /**
     * The result arrives in onActivityResult with REQUEST_SETTINGS.
     */
    private void openSettings() {
        Intent intent = new Intent(BrowserActivity.this, BrowserSettingsActivity.class);
        startActivityForResult(intent, REQUEST_SETTINGS);
    }

    /**
     * The input is wrapped in a padded container: with 16dp at density 2.0 the sides get 32px and
     * the top 16px. An empty query does nothing, and findAll highlights matches in the current tab
     * only.
     */
    private void showFindDialog() {
        final EditText input = new EditText(BrowserActivity.this);
        input.setSingleLine(true);
        input.setHint("Text to find");

        int padding = dpToPx(16);
        LinearLayout container = new LinearLayout(BrowserActivity.this);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(input, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
        builder.setTitle("Find on page");
        builder.setView(container);
        builder.setPositiveButton("Find", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String query = input.getText().toString();
                if (webView != null && query.length() > 0) {
                    webView.findAll(query);
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Removes the stored list and also each tab's back/forward list.
     */
    private void clearHistory() {
        browserData.edit().remove(KEY_HISTORY).commit();

        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).webView.clearHistory();
        }

        Toast.makeText(
            BrowserActivity.this,
            "Browsing history cleared.",
            Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Cookies are cleared for all tabs at once, then sync writes the change out.
     */
    private void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        Toast.makeText(
            BrowserActivity.this,
            "Cookies cleared.",
            Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Every tab is cleared, including detached background ones.
     */
    private void clearCache() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).webView.clearCache(true);
        }

        Toast.makeText(
            BrowserActivity.this,
            "Browser cache cleared.",
            Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Only network URLs go to the download manager. The page's user agent and cookies are passed
     * along so the request is made the way the page's own requests are.
     */
    private void startDownload(
        String url,
        String userAgent,
        String contentDisposition,
        String mimeType
    ) {
        if (url == null || !URLUtil.isNetworkUrl(url)) {
            Toast.makeText(
                BrowserActivity.this,
                "Unable to download this file.",
                Toast.LENGTH_SHORT
            ).show();
            return;
        }

        try {
            // The file name comes from the URL, the Content-Disposition header and the MIME type,
            // and it is used both as the notification title and as the file name in the public
            // Downloads directory.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setDescription("Downloading with ResonateX");

            if (mimeType != null && mimeType.length() > 0) {
                request.setMimeType(mimeType);
            }

            if (userAgent != null && userAgent.length() > 0) {
                request.addRequestHeader("User-Agent", userAgent);
            }

            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null && cookies.length() > 0) {
                request.addRequestHeader("Cookie", cookies);
            }

            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                fileName
            );
            // The completion notification is requested only on newer SDKs. Older ones use the
            // running-notification flag instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                );
            } else {
                request.setShowRunningNotification(true);
            }

            DownloadManager manager = (DownloadManager) getSystemService(
                Context.DOWNLOAD_SERVICE
            );

            if (manager == null) {
                Toast.makeText(
                    BrowserActivity.this,
                    "Download Manager is unavailable.",
                    Toast.LENGTH_SHORT
                ).show();
                return;
            }

            manager.enqueue(request);

            Toast.makeText(
                BrowserActivity.this,
                "Download started: " + fileName,
                Toast.LENGTH_LONG
            ).show();
        } catch (SecurityException exception) {
            Toast.makeText(
                BrowserActivity.this,
                "Storage permission is required for downloads.",
                Toast.LENGTH_LONG
            ).show();
        } catch (Exception exception) {
            Toast.makeText(
                BrowserActivity.this,
                "Unable to start download.",
                Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * While the dialog is open, further failures are dropped. Retry uses whichever tab is current
     * when it is tapped: an http(s) failing URL is loaded again by URL, anything else reloads the
     * current page.
     */
    private void showLoadFailureDialog(final String failingUrl, String description) {
        if (loadErrorDialogShowing) {
            return;
        }

        loadErrorDialogShowing = true;

        String message = "The page could not be loaded.";
        if (description != null && description.length() > 0) {
            message += "\n\n" + description;
        }

        AlertDialog dialog = new AlertDialog.Builder(BrowserActivity.this)
            .setTitle("Page load failed")
            .setMessage(message)
            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (isHttpOrHttpsUrl(failingUrl)) {
                        loadUrlWithCurrentMode(webView, failingUrl);
                    } else {
                        reloadCurrentPage();
                    }
                }
            })
            .setNegativeButton("Close", null)
            .create();

        // Resetting the flag on dismiss covers both buttons as well as back or an outside tap.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                loadErrorDialogShowing = false;
            }
        });
        dialog.show();
    }

    /**
     * The flag stops a burst of certificate errors from opening several dialogs. The connection
     * has already been cancelled by the time this runs.
     */
    private void showSslErrorDialog() {
        if (sslErrorDialogShowing) {
            return;
        }

        sslErrorDialogShowing = true;

        AlertDialog dialog = new AlertDialog.Builder(BrowserActivity.this)
            .setTitle("Secure connection failed")
            .setMessage(
                "The website presented an invalid or unsupported security certificate."
                    + "\n\nResonateX stopped the connection."
            )
            .setPositiveButton("Close", null)
            .create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sslErrorDialogShowing = false;
            }
        });
        dialog.show();
    }

    /**
     * Focus goes to the root view so the address bar isn't focused on launch. requestFocus only
     * succeeds if the root view is focusable.
     */
    private void keepKeyboardClosedOnStartup() {
        if (browserRoot != null) {
            browserRoot.requestFocus();
        }

        hideKeyboardFromWindow();
    }

    private void preventStartPageKeyboard() {
        if (editAddress != null) {
            editAddress.clearFocus();
        }

        if (browserRoot != null) {
            browserRoot.requestFocus();
        }

        hideKeyboardFromWindow();
    }

    /**
     * Uses the root view's window token, so it works even when no view has focus, unlike
     * hideKeyboard.
     */
    private void hideKeyboardFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
            Context.INPUT_METHOD_SERVICE
        );

        if (imm != null && browserRoot != null) {
            imm.hideSoftInputFromWindow(browserRoot.getWindowToken(), 0);
        }
    }

    /**
     * Returns early when nothing has focus. Clearing focus afterwards means the address bar's
     * select-all runs again the next time it is tapped.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(
            Context.INPUT_METHOD_SERVICE
        );
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        view.clearFocus();
    }

    /**
     * Rounds to the nearest pixel: 16dp at density 1.33 is 21.28, and adding 0.5 then truncating
     * gives 21.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * onResume also reapplies settings after this, so this branch mainly decides what to refresh.
     * The home page only gets its keyboard cleared, and other http(s) pages reload so settings
     * such as JavaScript or the user agent take effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK) {
            applySettingsToAllTabs();

            if (webView != null && isConfiguredHomePageUrl(webView.getUrl())) {
                preventStartPageKeyboard();
            } else if (webView != null && isHttpOrHttpsUrl(webView.getUrl())) {
                webView.reload();
            }
        }
    }

    /**
     * Back first walks the current tab's history, then closes extra tabs one by one, and leaves
     * the activity only when a single tab has nothing left to go back to.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        if (tabs.size() > 1) {
            closeCurrentTab();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Cookies are synced to storage. On the newer SDK path every tab is paused. On the older path
     * pauseTimers is called through the current view, and those timers are process-wide.
     */
    @Override
    protected void onPause() {
        super.onPause();

        CookieSyncManager.getInstance().sync();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).webView.onPause();
            }
        } else if (webView != null) {
            webView.pauseTimers();
        }
    }

    /**
     * Settings are reapplied on every resume, so changes are picked up even when the settings
     * screen doesn't return OK.
     */
    @Override
    protected void onResume() {
        super.onResume();

        applySettingsToAllTabs();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).webView.onResume();
            }
        } else if (webView != null) {
            webView.resumeTimers();
        }

        // Returning to the home page shouldn't reopen the keyboard.
        if (webView != null && isConfiguredHomePageUrl(webView.getUrl())) {
            preventStartPageKeyboard();
        }
    }

    /**
     * Clients are removed before destroy so late callbacks can't reach this activity. Each view is
     * detached before it is destroyed, and a failure in one tab doesn't stop the rest.
     */
    @Override
    protected void onDestroy() {
        for (int i = 0; i < tabs.size(); i++) {
            WebView targetWebView = tabs.get(i).webView;
            try {
                targetWebView.stopLoading();
                targetWebView.setWebChromeClient(null);
                targetWebView.setWebViewClient(null);

                if (targetWebView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) targetWebView.getParent()).removeView(targetWebView);
                }

                targetWebView.destroy();
            } catch (Exception exception) {
                // Do not block activity destruction.
            }
        }

        tabs.clear();
        webView = null;

        super.onDestroy();
    }

    /**
     * Pairs a tab's WebView with its last non-empty page title. The title starts as "New tab" and
     * is updated only by onReceivedTitle.
     */
    private static class BrowserTab {
        WebView webView;
        String title;

        BrowserTab(WebView webView) {
            this.webView = webView;
            this.title = "New tab";
        }
    }

    /**
     * Small holder so getWebViewParentInfo can return the parent and the index together.
     */
    private static class ViewParentInfo {
        LinearLayout parent;
        int index;

        ViewParentInfo(LinearLayout parent, int index) {
            this.parent = parent;
            this.index = index;
        }
    }
}
