/*
 * Shows the browser's settings screen: it reads a private SharedPreferences file into radio
 * groups, check boxes and text fields, lets the user edit them, and writes them back on Save.
 * onCreate runs findViews, configureDirectBrowsingOptions, bindListeners and loadValues in that
 * order, because each step after the first works on views the one before it found or set up. The
 * user-agent choice has no widget of its own: it lives in the selectedUserAgentMode field, which
 * the chooser dialog changes, instance state carries across recreation and saveValues stores.
 * saveValues checks the custom homepage and custom User-Agent, then commits every key at once and
 * finishes with RESULT_OK. resetDefaults writes the default values and reloads the form without
 * closing the screen.
 */
package com.rs.browsing.resonatex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class BrowserSettingsActivity extends Activity {
    /**
     * All keys below live in this one preferences file, which onCreate opens in private mode.
     */
    private static final String PREFS = "resonatex_settings";
    private static final String KEY_HOME_MODE = "home_mode";
    private static final String KEY_HOMEPAGE = "homepage";
    private static final String KEY_SEARCH_ENGINE = "search_engine";
    private static final String KEY_IGNORE_SSL_ERRORS = "ignore_ssl_errors";
    /**
     * Also used as the Bundle key in onSaveInstanceState and onCreate, so the saved instance state
     * and the preference use the same name.
     */
    private static final String KEY_USER_AGENT_MODE = "user_agent_mode";
    private static final String KEY_CUSTOM_USER_AGENT = "custom_user_agent";
    private static final String KEY_JAVASCRIPT = "javascript_enabled";
    private static final String KEY_IMAGES = "images_enabled";
    private static final String KEY_COOKIES = "cookies_enabled";
    private static final String KEY_DOM_STORAGE = "dom_storage_enabled";
    private static final String KEY_SAVE_FORM_DATA = "save_form_data";
    private static final String KEY_WIDE_VIEWPORT = "wide_viewport";
    private static final String KEY_OVERVIEW_MODE = "overview_mode";
    private static final String KEY_ZOOM_CONTROLS = "zoom_controls_enabled";
    private static final String KEY_BLOCK_POPUPS = "block_popups";
    private static final String KEY_NEW_WINDOWS_IN_TABS = "new_windows_in_tabs";
    private static final String KEY_CONFIRM_EXTERNAL = "confirm_external_apps";
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_CACHE_MODE = "cache_mode";

    /**
     * Default homepage, a page from the app's assets. loadValues treats any stored homepage that
     * is neither this nor GOOGLE_HOME as a custom address.
     */
    private static final String START_PAGE = "file:///android_asset/start.html";
    private static final String GOOGLE_HOME = "https://www.google.com/";
    /**
     * The only three user-agent modes this screen stores. loadValues maps any other stored string
     * to system.
     */
    private static final String USER_AGENT_SYSTEM = "system";
    private static final String USER_AGENT_MOBILE = "mobile";
    private static final String USER_AGENT_CUSTOM = "custom";

    private SharedPreferences prefs;
    private RadioGroup groupHome;
    private RadioButton homeResonateX;
    private RadioButton homeGoogle;
    private RadioButton homeCustom;
    private EditText customHome;
    private RadioGroup groupSearch;
    private RadioButton searchGoogle;
    private RadioButton searchBing;
    private RadioButton searchDuckDuckGo;
    private CheckBox ignoreSslErrors;
    private EditText customUserAgent;
    private Button buttonChooseUserAgent;
    /**
     * Holds the user-agent choice because no radio group keeps it. It is set by loadValues, the
     * chooser dialog and restored instance state, and saveValues stores it as it is.
     */
    private String selectedUserAgentMode = USER_AGENT_SYSTEM;
    private CheckBox javascript;
    private CheckBox images;
    private CheckBox cookies;
    private CheckBox domStorage;
    private CheckBox saveFormData;
    private CheckBox wideViewport;
    private CheckBox overviewMode;
    private CheckBox zoomControls;
    private CheckBox blockPopups;
    private CheckBox newWindowsInTabs;
    private CheckBox confirmExternal;
    private RadioGroup groupTextSize;
    private RadioButton textSmall;
    private RadioButton textNormal;
    private RadioButton textLarge;
    private RadioButton textLargest;
    private RadioGroup groupCache;
    private RadioButton cacheDefault;
    private RadioButton cachePrefer;
    private RadioButton cacheNoCache;
    private Button buttonSave;
    private Button buttonCancel;
    private Button buttonReset;

    /**
     * The views must be found before they are relabelled, given listeners and filled. loadValues
     * overwrites selectedUserAgentMode from preferences, so the value from the bundle is applied
     * after it, which keeps an unsaved chooser pick across recreation.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens and resizes the layout when the keyboard
        // does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_browser_settings);
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        findViews();
        configureDirectBrowsingOptions();
        bindListeners();
        loadValues();
        if (savedInstanceState != null) {
            selectedUserAgentMode = savedInstanceState.getString(KEY_USER_AGENT_MODE, selectedUserAgentMode);
            // Re-run so that the button label and the enabled state of the text field match the
            // mode restored from the bundle rather than the stored one.
            updateUserAgentState();
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The chooser's pick exists only in a field, so it is put into the bundle here by hand.
        outState.putString(KEY_USER_AGENT_MODE, selectedUserAgentMode);
    }

    private void findViews() {
        groupHome = (RadioGroup) findViewById(R.id.settingsGroupHome);
        homeResonateX = (RadioButton) findViewById(R.id.settingsHomeResonateX);
        homeGoogle = (RadioButton) findViewById(R.id.settingsHomeGoogle);
        homeCustom = (RadioButton) findViewById(R.id.settingsHomeCustom);
        customHome = (EditText) findViewById(R.id.settingsCustomHome);
        groupSearch = (RadioGroup) findViewById(R.id.settingsGroupSearch);
        searchGoogle = (RadioButton) findViewById(R.id.settingsSearchGoogle);
        searchBing = (RadioButton) findViewById(R.id.settingsSearchBing);
        searchDuckDuckGo = (RadioButton) findViewById(R.id.settingsSearchDuckDuckGo);
        // The layout's compatibility and gateway views are reused for the direct browsing options.
        ignoreSslErrors = (CheckBox) findViewById(R.id.settingsCompatibilityImages);
        // configureDirectBrowsingOptions relabels these reused views, so a change to the ids here
        // has to agree with the texts and visibility set there.
        customUserAgent = (EditText) findViewById(R.id.settingsGatewayUrl);
        buttonChooseUserAgent = (Button) findViewById(R.id.buttonSettingsTestGateway);
        javascript = (CheckBox) findViewById(R.id.settingsJavaScript);
        images = (CheckBox) findViewById(R.id.settingsImages);
        cookies = (CheckBox) findViewById(R.id.settingsCookies);
        domStorage = (CheckBox) findViewById(R.id.settingsDomStorage);
        saveFormData = (CheckBox) findViewById(R.id.settingsSaveFormData);
        wideViewport = (CheckBox) findViewById(R.id.settingsWideViewport);
        overviewMode = (CheckBox) findViewById(R.id.settingsOverviewMode);
        zoomControls = (CheckBox) findViewById(R.id.settingsZoomControls);
        blockPopups = (CheckBox) findViewById(R.id.settingsBlockPopups);
        newWindowsInTabs = (CheckBox) findViewById(R.id.settingsNewWindowsInTabs);
        confirmExternal = (CheckBox) findViewById(R.id.settingsConfirmExternal);
        groupTextSize = (RadioGroup) findViewById(R.id.settingsGroupTextSize);
        textSmall = (RadioButton) findViewById(R.id.settingsTextSmall);
        textNormal = (RadioButton) findViewById(R.id.settingsTextNormal);
        textLarge = (RadioButton) findViewById(R.id.settingsTextLarge);
        textLargest = (RadioButton) findViewById(R.id.settingsTextLargest);
        groupCache = (RadioGroup) findViewById(R.id.settingsGroupCache);
        cacheDefault = (RadioButton) findViewById(R.id.settingsCacheDefault);
        cachePrefer = (RadioButton) findViewById(R.id.settingsCachePrefer);
        cacheNoCache = (RadioButton) findViewById(R.id.settingsCacheNoCache);
        buttonSave = (Button) findViewById(R.id.buttonSettingsSave);
        buttonCancel = (Button) findViewById(R.id.buttonSettingsCancel);
        buttonReset = (Button) findViewById(R.id.buttonSettingsReset);
    }

    /**
     * Hides layout views this screen does not use and gives the reused views their SSL label,
     * User-Agent hint, single-line input and chooser button. loadValues runs afterwards and fills
     * in their values.
     */
    private void configureDirectBrowsingOptions() {
        findViewById(R.id.settingsCompatibilityMode).setVisibility(View.GONE);
        findViewById(R.id.settingsDesktopMode).setVisibility(View.GONE);
        ignoreSslErrors.setText("Ignore SSL certificate errors (UNSAFE)");
        customUserAgent.setVisibility(View.VISIBLE);
        customUserAgent.setHint("Custom User-Agent (optional)");
        customUserAgent.setSingleLine(true);
        customUserAgent.setMaxLines(1);
        findViewById(R.id.settingsGatewayKey).setVisibility(View.GONE);
        buttonChooseUserAgent.setVisibility(View.VISIBLE);
        // updateUserAgentState replaces this label during loadValues with one that names the
        // current mode.
        buttonChooseUserAgent.setText("Choose User-Agent");
    }

    private void bindListeners() {
        // Keeps the custom address field usable only while the custom home button is checked.
        groupHome.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateCustomHomeState();
            }
        });

        // Only turning the box on asks for confirmation; turning it off needs none. The click has
        // already checked the box, so the dialog buttons decide the final state.
        // setCancelable(false) means Back or an outside tap cannot close the dialog and leave the
        // box checked without "Enable anyway".
        ignoreSslErrors.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!ignoreSslErrors.isChecked()) return;
                new AlertDialog.Builder(BrowserSettingsActivity.this)
                        .setTitle("Unsafe HTTPS mode")
                        .setMessage("This disables certificate error protection.\n\nA fake, expired, self-signed or intercepted HTTPS certificate may be accepted.\n\nDo not enter passwords, payment information or other sensitive data while this option is enabled.")
                        .setPositiveButton("Enable anyway", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) { ignoreSslErrors.setChecked(true); }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) { ignoreSslErrors.setChecked(false); }
                        })
                        .setCancelable(false)
                        .show();
            }
        });

        buttonChooseUserAgent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showUserAgentChooser();
            }
        });

        // saveValues may return early on invalid input and leave the screen open. Cancel finishes
        // without writing anything, so all edits are dropped.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                saveValues();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                confirmReset();
            }
        });
    }

    /**
     * Copies the stored values into the controls and uses a default for each missing key. Within
     * each radio group, an unknown stored string selects the default button.
     */
    private void loadValues() {
        String home = prefs.getString(KEY_HOME_MODE, "resonatex");
        String currentHomepage = prefs.getString(KEY_HOMEPAGE, START_PAGE);
        // The home choice comes from both keys. A homepage equal to GOOGLE_HOME selects Google
        // whatever the mode says. A stored mode of "resonatex" with any other non-null homepage
        // that is not START_PAGE selects Custom.
        if ("google".equals(home) || GOOGLE_HOME.equals(currentHomepage)) {
            homeGoogle.setChecked(true);
        } else if ("custom".equals(home) || (currentHomepage != null
                && !START_PAGE.equals(currentHomepage)
                && !GOOGLE_HOME.equals(currentHomepage))) {
            homeCustom.setChecked(true);
        } else {
            homeResonateX.setChecked(true);
        }
        // The address field is filled only for Custom and is otherwise left as it is. That is why
        // resetDefaults clears it before calling this method.
        if (homeCustom.isChecked() && currentHomepage != null) {
            customHome.setText(currentHomepage);
        }

        String search = prefs.getString(KEY_SEARCH_ENGINE, "google");
        if ("bing".equals(search)) {
            searchBing.setChecked(true);
        } else if ("duckduckgo".equals(search)) {
            searchDuckDuckGo.setChecked(true);
        } else {
            searchGoogle.setChecked(true);
        }
        ignoreSslErrors.setChecked(prefs.getBoolean(KEY_IGNORE_SSL_ERRORS, false));
        javascript.setChecked(prefs.getBoolean(KEY_JAVASCRIPT, true));
        images.setChecked(prefs.getBoolean(KEY_IMAGES, true));
        cookies.setChecked(prefs.getBoolean(KEY_COOKIES, true));
        domStorage.setChecked(prefs.getBoolean(KEY_DOM_STORAGE, true));
        saveFormData.setChecked(prefs.getBoolean(KEY_SAVE_FORM_DATA, true));
        wideViewport.setChecked(prefs.getBoolean(KEY_WIDE_VIEWPORT, true));
        overviewMode.setChecked(prefs.getBoolean(KEY_OVERVIEW_MODE, true));
        zoomControls.setChecked(prefs.getBoolean(KEY_ZOOM_CONTROLS, true));
        blockPopups.setChecked(prefs.getBoolean(KEY_BLOCK_POPUPS, true));
        newWindowsInTabs.setChecked(prefs.getBoolean(KEY_NEW_WINDOWS_IN_TABS, true));
        confirmExternal.setChecked(prefs.getBoolean(KEY_CONFIRM_EXTERNAL, true));
        // The empty default makes a missing key, an empty value and any unknown string all end up
        // as system.
        selectedUserAgentMode = prefs.getString(KEY_USER_AGENT_MODE, "");
        if (selectedUserAgentMode == null || selectedUserAgentMode.length() == 0) {
            selectedUserAgentMode = USER_AGENT_SYSTEM;
        } else if (!USER_AGENT_SYSTEM.equals(selectedUserAgentMode)
                && !USER_AGENT_MOBILE.equals(selectedUserAgentMode)
                && !USER_AGENT_CUSTOM.equals(selectedUserAgentMode)) {
            selectedUserAgentMode = USER_AGENT_SYSTEM;
        }
        // Loaded in every mode, because saveValues stores this field whatever mode is chosen. A
        // typed value survives a switch to a preset.
        customUserAgent.setText(prefs.getString(KEY_CUSTOM_USER_AGENT, ""));
        updateUserAgentState();

        String textSize = prefs.getString(KEY_TEXT_SIZE, "normal");
        if ("small".equals(textSize)) {
            textSmall.setChecked(true);
        } else if ("large".equals(textSize)) {
            textLarge.setChecked(true);
        } else if ("largest".equals(textSize)) {
            textLargest.setChecked(true);
        } else {
            textNormal.setChecked(true);
        }

        String cache = prefs.getString(KEY_CACHE_MODE, "default");
        if ("prefer_cache".equals(cache)) {
            cachePrefer.setChecked(true);
        } else if ("no_cache".equals(cache)) {
            cacheNoCache.setChecked(true);
        } else {
            cacheDefault.setChecked(true);
        }
        // Called explicitly so the address field's enabled state matches the home button checked
        // above, including after a reset.
        updateCustomHomeState();
    }

    /**
     * Focus is turned off along with enabled, so the field cannot take keyboard focus while its
     * home option is not chosen.
     */
    private void updateCustomHomeState() {
        boolean custom = homeCustom.isChecked();
        customHome.setEnabled(custom);
        customHome.setFocusable(custom);
        customHome.setFocusableInTouchMode(custom);
    }

    private void showUserAgentChooser() {
        // Positions 0, 1 and 2 stand for system, mobile and custom. The preselected index and the
        // which values in the handler must keep this order.
        String[] labels = new String[]{"System WebView (recommended)", "Generic Android mobile", "Custom User-Agent"};
        int checked = 0;
        if (USER_AGENT_MOBILE.equals(selectedUserAgentMode)) checked = 1;
        else if (USER_AGENT_CUSTOM.equals(selectedUserAgentMode)) checked = 2;
        new AlertDialog.Builder(this)
                .setTitle("User-Agent")
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    // A tap applies the pick at once and closes the dialog. Cancel has no
                    // listener, so it only closes and keeps the previous mode.
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) selectedUserAgentMode = USER_AGENT_MOBILE;
                        else if (which == 2) selectedUserAgentMode = USER_AGENT_CUSTOM;
                        else selectedUserAgentMode = USER_AGENT_SYSTEM;
                        updateUserAgentState();
                        if (USER_AGENT_CUSTOM.equals(selectedUserAgentMode)) {
                            // Requested after updateUserAgentState, because the field can take
                            // focus only once that call has made it focusable.
                            customUserAgent.requestFocus();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Enables the User-Agent field only in custom mode and writes the current mode onto the
     * chooser button.
     */
    private void updateUserAgentState() {
        boolean custom = USER_AGENT_CUSTOM.equals(selectedUserAgentMode);
        customUserAgent.setEnabled(custom);
        customUserAgent.setFocusable(custom);
        customUserAgent.setFocusableInTouchMode(custom);
        if (USER_AGENT_MOBILE.equals(selectedUserAgentMode)) {
            buttonChooseUserAgent.setText("User-Agent: Android mobile");
        } else if (custom) {
            buttonChooseUserAgent.setText("User-Agent: Custom");
        } else {
            buttonChooseUserAgent.setText("User-Agent: System");
        }
    }

    /**
     * Turns the checked buttons into the stored strings and checks the input. On invalid input it
     * shows an error on the field and returns with nothing written. Otherwise it commits every key
     * in one editor.
     */
    private void saveValues() {
        String home = "resonatex";
        String homepage = START_PAGE;
        if (homeGoogle.isChecked()) {
            home = "google";
            homepage = GOOGLE_HOME;
        } else if (homeCustom.isChecked()) {
            String address = customHome.getText().toString().trim();
            if (address.length() == 0) {
                customHome.setError(getString(R.string.settings_error_home_address));
                customHome.requestFocus();
                return;
            }
            home = "custom";
            homepage = normalizeAddress(address);
        }

        String search = "google";
        if (searchBing.isChecked()) search = "bing";
        else if (searchDuckDuckGo.isChecked()) search = "duckduckgo";

        String textSize = "normal";
        if (textSmall.isChecked()) textSize = "small";
        else if (textLarge.isChecked()) textSize = "large";
        else if (textLargest.isChecked()) textSize = "largest";

        String cache = "default";
        if (cachePrefer.isChecked()) cache = "prefer_cache";
        else if (cacheNoCache.isChecked()) cache = "no_cache";

        // Read and stored in every mode, but checked only when custom mode is chosen. In a preset
        // mode, empty or long text is saved without complaint.
        String customUa = customUserAgent.getText().toString().trim();
        if (USER_AGENT_CUSTOM.equals(selectedUserAgentMode)) {
            if (customUa.length() == 0) {
                customUserAgent.setError("Enter a custom User-Agent or choose another preset.");
                customUserAgent.requestFocus();
                return;
            }
            // Keeps a custom User-Agent to a single line of at most 512 characters after trimming.
            // For example, 513 characters or a pasted line break stop the save.
            if (customUa.length() > 512 || customUa.indexOf('\r') >= 0 || customUa.indexOf('\n') >= 0) {
                customUserAgent.setError("Invalid User-Agent.");
                customUserAgent.requestFocus();
                return;
            }
        }

        // The keys go in a single editor so they are stored together. commit writes synchronously,
        // so the values are on disk before setResult and finish run.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_HOME_MODE, home);
        editor.putString(KEY_HOMEPAGE, homepage);
        editor.putString(KEY_SEARCH_ENGINE, search);
        editor.putBoolean(KEY_IGNORE_SSL_ERRORS, ignoreSslErrors.isChecked());
        editor.putString(KEY_USER_AGENT_MODE, selectedUserAgentMode);
        editor.putString(KEY_CUSTOM_USER_AGENT, customUa);
        editor.putBoolean(KEY_JAVASCRIPT, javascript.isChecked());
        editor.putBoolean(KEY_IMAGES, images.isChecked());
        editor.putBoolean(KEY_COOKIES, cookies.isChecked());
        editor.putBoolean(KEY_DOM_STORAGE, domStorage.isChecked());
        editor.putBoolean(KEY_SAVE_FORM_DATA, saveFormData.isChecked());
        editor.putBoolean(KEY_WIDE_VIEWPORT, wideViewport.isChecked());
        editor.putBoolean(KEY_OVERVIEW_MODE, overviewMode.isChecked());
        editor.putBoolean(KEY_ZOOM_CONTROLS, zoomControls.isChecked());
        editor.putBoolean(KEY_BLOCK_POPUPS, blockPopups.isChecked());
        editor.putBoolean(KEY_NEW_WINDOWS_IN_TABS, newWindowsInTabs.isChecked());
        editor.putBoolean(KEY_CONFIRM_EXTERNAL, confirmExternal.isChecked());
        editor.putString(KEY_TEXT_SIZE, textSize);
        editor.putString(KEY_CACHE_MODE, cache);
        editor.commit();
        Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        finish();
    }

    private String normalizeAddress(String address) {
        String lower = address.toLowerCase();
        if (!lower.startsWith("http://")
                && !lower.startsWith("https://")
                && !lower.startsWith("file://")
                && !lower.startsWith("about:")) {
            return "http://" + address;
        }
        return address;
    }

    /**
     * Nothing is reset until the user confirms. The negative button has no listener and only
     * closes the dialog.
     */
    private void confirmReset() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_reset_title)
                .setMessage(R.string.settings_reset_message)
                .setPositiveButton(R.string.settings_reset_confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        resetDefaults();
                    }
                })
                .setNegativeButton(R.string.settings_cancel, null)
                .show();
    }

    /**
     * Writes the same defaults that loadValues falls back to for missing keys, so a reset and a
     * fresh install show the same form.
     */
    private void resetDefaults() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_HOME_MODE, "resonatex");
        editor.putString(KEY_HOMEPAGE, START_PAGE);
        editor.putString(KEY_SEARCH_ENGINE, "google");
        editor.putBoolean(KEY_IGNORE_SSL_ERRORS, false);
        editor.putString(KEY_USER_AGENT_MODE, USER_AGENT_SYSTEM);
        editor.putString(KEY_CUSTOM_USER_AGENT, "");
        editor.putBoolean(KEY_JAVASCRIPT, true);
        editor.putBoolean(KEY_IMAGES, true);
        editor.putBoolean(KEY_COOKIES, true);
        editor.putBoolean(KEY_DOM_STORAGE, true);
        editor.putBoolean(KEY_SAVE_FORM_DATA, true);
        editor.putBoolean(KEY_WIDE_VIEWPORT, true);
        editor.putBoolean(KEY_OVERVIEW_MODE, true);
        editor.putBoolean(KEY_ZOOM_CONTROLS, true);
        editor.putBoolean(KEY_BLOCK_POPUPS, true);
        editor.putBoolean(KEY_NEW_WINDOWS_IN_TABS, true);
        editor.putBoolean(KEY_CONFIRM_EXTERNAL, true);
        editor.putString(KEY_TEXT_SIZE, "normal");
        editor.putString(KEY_CACHE_MODE, "default");
        editor.commit();
        // Cleared first because loadValues fills the address only for Custom, and the old text
        // would otherwise stay in the field.
        customHome.setText("");
        // Reloading also sets selectedUserAgentMode back to system. Unsaved edits on the screen
        // are lost, and the screen stays open without a result being set.
        loadValues();
        Toast.makeText(this, R.string.settings_defaults_restored, Toast.LENGTH_SHORT).show();
    }
}
