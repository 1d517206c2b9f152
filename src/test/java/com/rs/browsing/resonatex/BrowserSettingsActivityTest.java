/*
 * Tests BrowserSettingsActivity the way a user reaches it. A browser is built with stored values
 * through BrowserActivityTest.browser, its menu starts settings for a result, and that started
 * intent builds the settings activity. Tests click controls, then check what was written to the
 * settings preferences, the result code and whether the screen finished. returnTo hands the result
 * back to the browser, so savedSettingsApplyToEveryTab can inspect each tab's WebSettings after a
 * save.
 */
package com.rs.browsing.resonatex;

import static com.rs.browsing.resonatex.BrowserActivityTest.browser;
import static com.rs.browsing.resonatex.BrowserActivityTest.choose;
import static com.rs.browsing.resonatex.BrowserActivityTest.dialog;
import static com.rs.browsing.resonatex.BrowserActivityTest.go;
import static com.rs.browsing.resonatex.BrowserActivityTest.press;
import static com.rs.browsing.resonatex.BrowserActivityTest.toast;
import static com.rs.browsing.resonatex.BrowserActivityTest.web;
import static com.rs.browsing.resonatex.SetupActivityTest.click;
import static com.rs.browsing.resonatex.SetupActivityTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsActivityTest {

    /** Opens the settings screen from the browser's menu, as a user does. */
    static Activity openSettings(Activity browser) {
        choose(browser, R.id.buttonBrowserMenu, 0);
        // Uses the intent the browser started for a result, so the settings activity gets whatever
        // the browser put in it.
        Intent intent = shadowOf(browser).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BrowserSettingsActivity.class, intent).setup().get();
    }

    /**
     * Takes alternating key/value pairs, passed straight to browser() with the same casting rules.
     */
    static Activity openSettings(Object... stored) throws Exception {
        return openSettings(browser(stored));
    }

    static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    static String userAgentLabel(Activity activity) {
        // The user-agent chooser is the button with id buttonSettingsTestGateway, and its label
        // names the current mode.
        return ((Button) activity.findViewById(R.id.buttonSettingsTestGateway)).getText().toString();
    }

    /**
     * which is the index into the chooser list: 0 is System, 1 is Android mobile and 2 is Custom,
     * as userAgentChooserSetsModeFieldAndLabel shows.
     */
    static void chooseUserAgent(Activity activity, int which) {
        click(activity, R.id.buttonSettingsTestGateway);
        shadowOf(dialog()).clickOnItem(which);
    }

    /**
     * Every switch here is on by default and maps to one stored boolean, in the same order as the
     * key list in saveWritesEveryValueAndReturnsOk. Clicking each one once turns all of them off.
     */
    static final int[] OPTIONS = {
        R.id.settingsJavaScript, R.id.settingsImages, R.id.settingsCookies, R.id.settingsDomStorage,
        R.id.settingsSaveFormData, R.id.settingsWideViewport, R.id.settingsOverviewMode,
        R.id.settingsZoomControls, R.id.settingsBlockPopups, R.id.settingsNewWindowsInTabs,
        R.id.settingsConfirmExternal
    };

    /**
     * The custom home field and the custom agent field (settingsGatewayUrl) stay disabled unless
     * their custom mode is chosen. settingsCompatibilityImages, the switch bound to
     * ignore_ssl_errors, starts off.
     */
    static void assertDefaultsShown(Activity activity) {
        assertTrue(checked(activity, R.id.settingsHomeResonateX));
        assertTrue(checked(activity, R.id.settingsSearchGoogle));
        for (int id : OPTIONS) {
            assertTrue(checked(activity, id));
        }
        assertFalse(checked(activity, R.id.settingsCompatibilityImages));
        assertTrue(checked(activity, R.id.settingsTextNormal));
        assertTrue(checked(activity, R.id.settingsCacheDefault));
        assertEquals("User-Agent: System", userAgentLabel(activity));
        assertFalse(field(activity, R.id.settingsCustomHome).isEnabled());
        assertFalse(field(activity, R.id.settingsGatewayUrl).isEnabled());
    }

    @Test
    public void opensShowingStoredValuesOrDefaults() throws Exception {
        assertDefaultsShown(openSettings());

        // Each stored value must select its control: ignore_ssl_errors true checks
        // settingsCompatibilityImages, and the custom agent text appears in settingsGatewayUrl.
        Activity activity = openSettings("home_mode", "custom", "homepage", "http://example.org",
            "search_engine", "bing", "javascript_enabled", false, "ignore_ssl_errors", true,
            "text_size", "largest", "cache_mode", "prefer_cache", "user_agent_mode", "custom",
            "custom_user_agent", "Agent/1");
        assertTrue(checked(activity, R.id.settingsHomeCustom));
        assertEquals("http://example.org", field(activity, R.id.settingsCustomHome).getText().toString());
        assertTrue(checked(activity, R.id.settingsSearchBing));
        assertFalse(checked(activity, R.id.settingsJavaScript));
        assertTrue(checked(activity, R.id.settingsCompatibilityImages));
        assertTrue(checked(activity, R.id.settingsTextLargest));
        assertTrue(checked(activity, R.id.settingsCachePrefer));
        assertEquals("User-Agent: Custom", userAgentLabel(activity));
        assertEquals("Agent/1", field(activity, R.id.settingsGatewayUrl).getText().toString());
    }

    @Test
    public void saveWritesEveryValueAndReturnsOk() throws Exception {
        Activity activity = openSettings();
        click(activity, R.id.settingsHomeCustom);
        field(activity, R.id.settingsCustomHome).setText(" example.org ");
        click(activity, R.id.settingsSearchDuckDuckGo);
        for (int id : OPTIONS) {
            click(activity, id);
        }
        click(activity, R.id.settingsTextSmall);
        click(activity, R.id.settingsCacheNoCache);
        chooseUserAgent(activity, 2);
        field(activity, R.id.settingsGatewayUrl).setText("Agent/2");
        // Save writes every key, including ignore_ssl_errors as false even though it was never
        // touched. It then shows a toast, sets RESULT_OK and finishes.
        click(activity, R.id.buttonSettingsSave);

        SharedPreferences prefs = settings();
        assertEquals("custom", prefs.getString("home_mode", null));
        assertEquals("http://example.org", prefs.getString("homepage", null));
        assertEquals("duckduckgo", prefs.getString("search_engine", null));
        for (String key : Arrays.asList("javascript_enabled", "images_enabled", "cookies_enabled",
                "dom_storage_enabled", "save_form_data", "wide_viewport", "overview_mode",
                "zoom_controls_enabled", "block_popups", "new_windows_in_tabs", "confirm_external_apps")) {
            assertFalse(key, prefs.getBoolean(key, true));
        }
        assertFalse(prefs.getBoolean("ignore_ssl_errors", true));
        assertEquals("small", prefs.getString("text_size", null));
        assertEquals("no_cache", prefs.getString("cache_mode", null));
        assertEquals("custom", prefs.getString("user_agent_mode", null));
        assertEquals("Agent/2", prefs.getString("custom_user_agent", null));
        assertEquals("Settings saved.", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveIsRefusedForMissingHomeOrBadUserAgent() throws Exception {
        Activity activity = openSettings();
        click(activity, R.id.settingsHomeCustom);
        // Custom home mode with an empty field puts an error on the field and stores nothing.
        click(activity, R.id.buttonSettingsSave);
        assertEquals("Enter a home page address.",
            field(activity, R.id.settingsCustomHome).getError().toString());

        click(activity, R.id.settingsHomeGoogle);
        chooseUserAgent(activity, 2);
        // Three agents must each be refused: a blank one, a 513-character one, and one containing
        // a newline. The error is cleared before each try, so one left over from an earlier value
        // cannot make the check pass.
        char[] tooLong = new char[513];
        Arrays.fill(tooLong, 'a');
        for (String agent : new String[] {" ", new String(tooLong), "Agent\nX: 1"}) {
            field(activity, R.id.settingsGatewayUrl).setText(agent);
            field(activity, R.id.settingsGatewayUrl).setError(null);
            click(activity, R.id.buttonSettingsSave);
            assertNotNull(agent, field(activity, R.id.settingsGatewayUrl).getError());
        }
        assertFalse(activity.isFinishing());
        // home_mode is still absent, which shows that none of the refused saves wrote anything.
        assertFalse(settings().contains("home_mode"));
    }

    @Test
    public void cancelLeavesStoredValues() throws Exception {
        Activity activity = openSettings();
        click(activity, R.id.settingsJavaScript);
        // Cancel finishes with RESULT_CANCELED, and the JavaScript switch that was toggled is
        // never stored.
        click(activity, R.id.buttonSettingsCancel);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(settings().contains("javascript_enabled"));
    }

    @Test
    public void ignoringCertificateErrorsAsksFirst() throws Exception {
        Activity activity = openSettings();
        // Turning on the certificate-error switch asks first. The negative button leaves it off,
        // and the positive one keeps it on.
        click(activity, R.id.settingsCompatibilityImages);
        AlertDialog ask = dialog();
        assertEquals("Unsafe HTTPS mode", shadowOf(ask).getTitle());
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(checked(activity, R.id.settingsCompatibilityImages));

        click(activity, R.id.settingsCompatibilityImages);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(checked(activity, R.id.settingsCompatibilityImages));
    }

    @Test
    public void userAgentChooserSetsModeFieldAndLabel() throws Exception {
        Activity activity = openSettings();
        String[] labels = {"User-Agent: System", "User-Agent: Android mobile", "User-Agent: Custom"};
        // The order 1, 2, 0 also checks that leaving Custom disables the field again.
        for (int which : new int[] {1, 2, 0}) {
            chooseUserAgent(activity, which);
            assertEquals(labels[which], userAgentLabel(activity));
            assertEquals(which == 2, field(activity, R.id.settingsGatewayUrl).isEnabled());
        }
    }

    @Test
    public void resetStoresDefaultsAndRefreshesScreen() throws Exception {
        Activity activity = openSettings("home_mode", "custom", "homepage", "http://example.org",
            "javascript_enabled", false, "text_size", "small", "user_agent_mode", "mobile");
        // Once confirmed, reset writes the defaults immediately and refreshes the controls without
        // finishing. The homepage becomes the start asset and the custom home field is emptied.
        click(activity, R.id.buttonSettingsReset);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);

        assertDefaultsShown(activity);
        assertEquals("", field(activity, R.id.settingsCustomHome).getText().toString());
        assertTrue(settings().getBoolean("javascript_enabled", false));
        assertEquals("file:///android_asset/start.html", settings().getString("homepage", null));
        assertEquals("Default settings restored.", toast());
        assertFalse(activity.isFinishing());
    }

    static void returnTo(Activity browser, Activity settings) {
        // Delivers the settings activity's result code to the browser. The intent identifies which
        // startActivityForResult call is being answered.
        shadowOf(browser).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
    }

    @Test
    public void savedSettingsApplyToEveryTab() throws Exception {
        Activity browser = browser();
        WebView other = web(browser);
        // Two tabs, with a page loaded in the second, so the test can check that settings also
        // reach the tab that is not current.
        choose(browser, R.id.buttonTabs, 0);
        go(browser, "example.com");
        WebView current = web(browser);

        Activity settings = openSettings(browser);
        click(settings, R.id.buttonSettingsCancel);
        // A cancelled result must not reload the current tab.
        returnTo(browser, settings);
        assertEquals(0, shadowOf(current).getReloadInvocations());

        settings = openSettings(browser);
        for (int id : OPTIONS) {
            click(settings, id);
        }
        click(settings, R.id.settingsTextLargest);
        click(settings, R.id.settingsCacheNoCache);
        // Mode 1 is the Android mobile agent. The test only expects the string Android 4.0.4
        // inside it.
        chooseUserAgent(settings, 1);
        click(settings, R.id.buttonSettingsSave);
        returnTo(browser, settings);

        for (WebView view : new WebView[] {current, other}) {
            WebSettings web = view.getSettings();
            assertFalse(web.getJavaScriptEnabled());
            assertFalse(web.getLoadsImagesAutomatically());
            assertFalse(web.getDomStorageEnabled());
            assertFalse(web.getSaveFormData());
            assertFalse(web.getUseWideViewPort());
            assertFalse(web.getLoadWithOverviewMode());
            assertFalse(web.getDisplayZoomControls());
            // With block_popups now off, scripts are allowed to open windows automatically.
            assertTrue(web.getJavaScriptCanOpenWindowsAutomatically());
            assertEquals(WebSettings.TextSize.LARGEST, web.getTextSize());
            assertEquals(WebSettings.LOAD_NO_CACHE, web.getCacheMode());
            assertTrue(web.getUserAgentString().contains("Android 4.0.4"));
        }
        assertFalse(android.webkit.CookieManager.getInstance().acceptCookie());
        // Cookies are turned off globally through CookieManager, and the current tab is reloaded
        // exactly once after the save.
        assertEquals(1, shadowOf(current).getReloadInvocations());

        settings = openSettings(browser);
        chooseUserAgent(settings, 2);
        field(settings, R.id.settingsGatewayUrl).setText("Agent/3");
        click(settings, R.id.buttonSettingsSave);
        returnTo(browser, settings);
        // A custom agent is applied exactly as typed, including to the tab that is not current.
        assertEquals("Agent/3", other.getSettings().getUserAgentString());

        settings = openSettings(browser);
        chooseUserAgent(settings, 0);
        click(settings, R.id.buttonSettingsSave);
        returnTo(browser, settings);
        // Going back to System mode removes the custom string from the tab's settings.
        assertFalse("Agent/3".equals(other.getSettings().getUserAgentString()));
    }
}
