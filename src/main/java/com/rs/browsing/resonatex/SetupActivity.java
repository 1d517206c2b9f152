/*
 * A four-page first-run wizard that collects a home page choice, a search engine and four browsing
 * toggles, stores them in a private SharedPreferences file, then opens BrowserActivity. When the
 * completion flag is already set, onCreate skips the wizard and goes straight to the browser.
 * Otherwise it binds the views, installs listeners, fills the controls from stored values or
 * defaults, restores the page index after recreation, and shows one page at a time through
 * updatePage. Back and Next move an index between 0 and 3. Next on the last page writes every
 * setting and the completion flag in one commit before handing off.
 */
package com.rs.browsing.resonatex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class SetupActivity extends Activity {

    /**
     * Name of the settings file; finishSetup writes the keys below together and loadExistingValues
     * reads them back.
     */
    private static final String PREFS_NAME = "resonatex_settings";

    private static final String KEY_SETUP_COMPLETED = "setup_completed";
    private static final String KEY_HOME_MODE = "home_mode";
    private static final String KEY_HOMEPAGE = "homepage";
    private static final String KEY_SEARCH_ENGINE = "search_engine";
    private static final String KEY_JAVASCRIPT = "javascript_enabled";
    private static final String KEY_IMAGES = "images_enabled";
    private static final String KEY_COOKIES = "cookies_enabled";
    private static final String KEY_ZOOM_CONTROLS = "zoom_controls_enabled";

    /**
     * The page indices are consecutive, so nextPage and previousPage move by adding or subtracting
     * one, and updatePage maps each index to its view.
     */
    private static final int PAGE_WELCOME = 0;
    private static final int PAGE_START = 1;
    private static final int PAGE_BROWSING = 2;
    private static final int PAGE_FINISH = 3;

    private SharedPreferences preferences;

    private View pageWelcome;
    private View pageStartPage;
    private View pageBrowsing;
    private View pageFinish;

    private TextView textSetupStep;
    private Button buttonBack;
    private Button buttonNext;

    private RadioGroup groupHomePage;
    private RadioButton homeResonateX;
    private RadioButton homeGoogle;
    private RadioButton homeCustom;
    private EditText editCustomHomePage;

    private RadioButton searchGoogle;
    private RadioButton searchBing;
    private RadioButton searchDuckDuckGo;

    private CheckBox checkJavaScript;
    private CheckBox checkImages;
    private CheckBox checkCookies;
    private CheckBox checkZoomControls;

    /**
     * Survives activity recreation because onSaveInstanceState stores it under "current_page" and
     * onCreate reads it back.
     */
    private int currentPage = PAGE_WELCOME;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // The return after openBrowser stops setContentView and findViews from running, so no view
        // field is set on this path.
        if (preferences.getBoolean(KEY_SETUP_COMPLETED, false)) {
            openBrowser();
            return;
        }

        setContentView(R.layout.activity_setup);

        // findViews must run before the listeners and loaders, since they all dereference the view
        // fields.
        findViews();
        configureListeners();
        loadExistingValues();

        if (savedInstanceState != null) {
            // Falls back to the welcome page if the bundle lacks the key.
            currentPage = savedInstanceState.getInt("current_page", PAGE_WELCOME);
        }

        // Called directly so the custom address field's enabled state matches the selected radio
        // button even if no check-change event fired while loading.
        updateCustomHomeField();
        updatePage();
    }

    private void findViews() {
        pageWelcome = findViewById(R.id.pageWelcome);
        pageStartPage = findViewById(R.id.pageStartPage);
        pageBrowsing = findViewById(R.id.pageBrowsing);
        pageFinish = findViewById(R.id.pageFinish);

        textSetupStep = (TextView) findViewById(R.id.textSetupStep);
        buttonBack = (Button) findViewById(R.id.buttonBack);
        buttonNext = (Button) findViewById(R.id.buttonNext);

        groupHomePage = (RadioGroup) findViewById(R.id.groupHomePage);
        homeResonateX = (RadioButton) findViewById(R.id.homeResonateX);
        homeGoogle = (RadioButton) findViewById(R.id.homeGoogle);
        homeCustom = (RadioButton) findViewById(R.id.homeCustom);
        editCustomHomePage = (EditText) findViewById(R.id.editCustomHomePage);

        searchGoogle = (RadioButton) findViewById(R.id.searchGoogle);
        searchBing = (RadioButton) findViewById(R.id.searchBing);
        searchDuckDuckGo = (RadioButton) findViewById(R.id.searchDuckDuckGo);

        checkJavaScript = (CheckBox) findViewById(R.id.checkJavaScript);
        checkImages = (CheckBox) findViewById(R.id.checkImages);
        checkCookies = (CheckBox) findViewById(R.id.checkCookies);
        checkZoomControls = (CheckBox) findViewById(R.id.checkZoomControls);
    }

    private void configureListeners() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                previousPage();
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // On the finish page, Next saves and leaves instead of advancing, so the upper
                // bound in nextPage acts only as a guard.
                if (currentPage == PAGE_FINISH) {
                    finishSetup();
                } else {
                    nextPage();
                }
            }
        });

        groupHomePage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateCustomHomeField();
            }
        });
    }

    private void nextPage() {
        // Leaving the start page is blocked only when Custom is selected and the trimmed text is
        // empty. For example, "   " trims to length 0 and sets an error on the field. No other
        // validation happens here, and finishSetup normalizes the address later.
        if (currentPage == PAGE_START && homeCustom.isChecked()) {
            String value = editCustomHomePage.getText().toString().trim();

            if (value.length() == 0) {
                editCustomHomePage.requestFocus();
                editCustomHomePage.setError(getString(R.string.setup_error_web_address));
                return;
            }
        }

        if (currentPage < PAGE_FINISH) {
            currentPage = currentPage + 1;
            // The keyboard is hidden before switching so it doesn't stay open over the next page
            // after typing a custom address.
            hideKeyboard();
            updatePage();
        }
    }

    private void previousPage() {
        if (currentPage > PAGE_WELCOME) {
            currentPage = currentPage - 1;
            hideKeyboard();
            updatePage();
        }
    }

    private void updatePage() {
        // All pages are hidden first and then exactly one is shown, so pages never overlap. An
        // index outside 0 to 3 would leave every page hidden.
        pageWelcome.setVisibility(View.GONE);
        pageStartPage.setVisibility(View.GONE);
        pageBrowsing.setVisibility(View.GONE);
        pageFinish.setVisibility(View.GONE);

        if (currentPage == PAGE_WELCOME) {
            pageWelcome.setVisibility(View.VISIBLE);
            textSetupStep.setText(R.string.setup_step_1);
            // INVISIBLE rather than GONE keeps the button's layout space, so Next doesn't shift
            // position on the first page.
            buttonBack.setVisibility(View.INVISIBLE);
            buttonNext.setText(R.string.setup_next);
        } else if (currentPage == PAGE_START) {
            pageStartPage.setVisibility(View.VISIBLE);
            textSetupStep.setText(R.string.setup_step_2);
            buttonBack.setVisibility(View.VISIBLE);
            buttonNext.setText(R.string.setup_next);
        } else if (currentPage == PAGE_BROWSING) {
            pageBrowsing.setVisibility(View.VISIBLE);
            textSetupStep.setText(R.string.setup_step_3);
            buttonBack.setVisibility(View.VISIBLE);
            buttonNext.setText(R.string.setup_next);
        } else if (currentPage == PAGE_FINISH) {
            pageFinish.setVisibility(View.VISIBLE);
            textSetupStep.setText(R.string.setup_step_4);
            buttonBack.setVisibility(View.VISIBLE);
            buttonNext.setText(R.string.setup_finish);
        }
    }

    private void updateCustomHomeField() {
        boolean customChecked;

        customChecked = homeCustom.isChecked();

        editCustomHomePage.setEnabled(customChecked);
        // Focusability is removed along with the enabled state so a disabled field can't keep
        // keyboard focus. clearFocus drops any focus it already holds.
        editCustomHomePage.setFocusable(customChecked);
        editCustomHomePage.setFocusableInTouchMode(customChecked);

        if (!customChecked) {
            editCustomHomePage.clearFocus();
        }
    }

    private void loadExistingValues() {
        String homeMode;
        String homepage;
        String searchEngine;

        // The defaults are the ResonateX start page, Google search and all four toggles on. An
        // unrecognised stored string falls through to the else branches below.
        homeMode = preferences.getString(KEY_HOME_MODE, "resonatex");
        homepage = preferences.getString(KEY_HOMEPAGE, "");
        searchEngine = preferences.getString(KEY_SEARCH_ENGINE, "google");

        if ("google".equals(homeMode)) {
            homeGoogle.setChecked(true);
        } else if ("custom".equals(homeMode)) {
            homeCustom.setChecked(true);
            // The saved address is placed in the field only in custom mode; otherwise the field
            // keeps its layout contents.
            editCustomHomePage.setText(homepage);
        } else {
            homeResonateX.setChecked(true);
        }

        if ("bing".equals(searchEngine)) {
            searchBing.setChecked(true);
        } else if ("duckduckgo".equals(searchEngine)) {
            searchDuckDuckGo.setChecked(true);
        } else {
            searchGoogle.setChecked(true);
        }

        checkJavaScript.setChecked(preferences.getBoolean(KEY_JAVASCRIPT, true));
        checkImages.setChecked(preferences.getBoolean(KEY_IMAGES, true));
        checkCookies.setChecked(preferences.getBoolean(KEY_COOKIES, true));
        checkZoomControls.setChecked(preferences.getBoolean(KEY_ZOOM_CONTROLS, true));
    }

    private void finishSetup() {
        String homeMode;
        String homepage;
        String searchEngine;

        // These defaults apply when ResonateX and Google are selected, pointing the home page at
        // the bundled start asset.
        homeMode = "resonatex";
        homepage = "file:///android_asset/start.html";
        searchEngine = "google";

        if (homeGoogle.isChecked()) {
            homeMode = "google";
            homepage = "https://www.google.com/";
        } else if (homeCustom.isChecked()) {
            homeMode = "custom";
            homepage = editCustomHomePage.getText().toString().trim();
            // An empty address would become "about:blank", but nextPage has already rejected blank
            // input when leaving the start page.
            homepage = normalizeAddress(homepage);
        }

        if (searchBing.isChecked()) {
            searchEngine = "bing";
        } else if (searchDuckDuckGo.isChecked()) {
            searchEngine = "duckduckgo";
        }

        SharedPreferences.Editor editor;

        editor = preferences.edit();
        editor.putString(KEY_HOME_MODE, homeMode);
        editor.putString(KEY_HOMEPAGE, homepage);
        editor.putString(KEY_SEARCH_ENGINE, searchEngine);
        editor.putBoolean(KEY_JAVASCRIPT, checkJavaScript.isChecked());
        editor.putBoolean(KEY_IMAGES, checkImages.isChecked());
        editor.putBoolean(KEY_COOKIES, checkCookies.isChecked());
        editor.putBoolean(KEY_ZOOM_CONTROLS, checkZoomControls.isChecked());
        editor.putBoolean(KEY_SETUP_COMPLETED, true);
        // commit writes synchronously, so the completion flag is stored before BrowserActivity
        // starts.
        editor.commit();

        openBrowser();
    }

    private String normalizeAddress(String address) {
        String value;
        String normalized;

        // A null or blank input maps to "about:blank" rather than an empty URL.
        if (address == null) {
            return "about:blank";
        }

        value = address.trim();

        if (value.length() == 0) {
            return "about:blank";
        }

        normalized = value.toLowerCase();

        if (normalized.startsWith("http://")) {
            return value;
        }

        if (normalized.startsWith("https://")) {
            return value;
        }

        if (normalized.startsWith("file://")) {
            return value;
        }

        if (normalized.startsWith("about:")) {
            return value;
        }

        return "http://" + value;
    }

    private void openBrowser() {
        Intent intent;

        intent = new Intent(SetupActivity.this, BrowserActivity.class);
        startActivity(intent);
        // finish removes the wizard from the back stack, so pressing Back in the browser does not
        // return to setup.
        finish();
    }

    private void hideKeyboard() {
        View focusedView;
        InputMethodManager inputMethodManager;

        focusedView = getCurrentFocus();

        // When nothing has focus there is no keyboard to dismiss for this window.
        if (focusedView == null) {
            return;
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        // Clearing focus also stops the custom field from keeping the cursor on a hidden page.
        focusedView.clearFocus();
    }

    public void onBackPressed() {
        // Back steps through the wizard pages first, and leaves the activity only from the welcome
        // page.
        if (currentPage > PAGE_WELCOME) {
            previousPage();
        } else {
            super.onBackPressed();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        // This key must match the one onCreate reads, or the wizard restarts at the welcome page
        // after recreation.
        outState.putInt("current_page", currentPage);
        super.onSaveInstanceState(outState);
    }
}
