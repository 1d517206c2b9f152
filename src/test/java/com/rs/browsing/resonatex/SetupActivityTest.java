/*
 * Robolectric tests that start the app from its launcher entry and drive the setup wizard by
 * clicking its buttons, then check the step label, which page is visible and the stored
 * preferences. Every test begins with launch(), so the first screen comes from the manifest and is
 * not named in the test. settings() opens the preferences file the wizard writes, so the last test
 * can seed it before launching. Clicks only make sense in sequence, because each Next or Back
 * moves the page that the following lookups see.
 */
package com.rs.browsing.resonatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /** Starts the app as a launcher does: the MAIN/LAUNCHER activity, resolved from the manifest. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher component's class name is loaded by reflection and narrowed with
        // asSubclass, which throws if the launcher entry is not an Activity.
        Class<? extends Activity> type =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity to resumed and visible, so anything onCreate does, such as
        // finishing and starting another activity, has already happened when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The file name must match the one the wizard writes, or every preference assertion reads
     * defaults.
     */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
            .getSharedPreferences("resonatex_settings", Context.MODE_PRIVATE);
    }

    private static String step(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textSetupStep)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void launcherOpensWizardOnWelcomePage() throws Exception {
        Activity activity = launch();

        assertTrue(activity instanceof SetupActivity);
        assertFalse(activity.isFinishing());
        assertEquals("Step 1 of 4", step(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pageWelcome).getVisibility());
        // INVISIBLE rather than GONE is expected on the first page, so the Back button's view
        // stays in the layout with nothing to go back to.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonBack).getVisibility());
        System.out.println("Started " + activity.getTitle() + ": " + step(activity));
    }

    @Test
    public void nextBackAndBackKeyMoveThroughFourPages() throws Exception {
        Activity activity = launch();

        // Three Next clicks go from the first of four pages to the last, where Next is relabelled
        // Finish.
        click(activity, R.id.buttonNext);
        click(activity, R.id.buttonNext);
        click(activity, R.id.buttonNext);
        assertEquals("Step 4 of 4", step(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pageFinish).getVisibility());
        assertEquals("Finish", ((Button) activity.findViewById(R.id.buttonNext)).getText().toString());

        click(activity, R.id.buttonBack);
        assertEquals("Step 3 of 4", step(activity));
        // The back key steps back one page like buttonBack; only on step 1 does it finish the
        // activity.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals("Step 1 of 4", step(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishStoresChoicesAndOpensBrowser() throws Exception {
        Activity activity = launch();
        EditText custom = (EditText) activity.findViewById(R.id.editCustomHomePage);
        click(activity, R.id.buttonNext);
        assertFalse(custom.isEnabled());
        click(activity, R.id.homeCustom);
        assertTrue(custom.isEnabled());
        custom.setText("example.org");
        click(activity, R.id.searchDuckDuckGo);
        click(activity, R.id.buttonNext);
        // Clicking toggles the two boxes to false while images and zoom stay untouched and are
        // expected true.
        click(activity, R.id.checkJavaScript);
        click(activity, R.id.checkCookies);
        click(activity, R.id.buttonNext);
        // The fourth Next is the Finish press that saves the choices and leaves the wizard.
        click(activity, R.id.buttonNext);

        SharedPreferences prefs = settings();
        assertEquals("custom", prefs.getString("home_mode", null));
        assertEquals("http://example.org", prefs.getString("homepage", null));
        assertEquals("duckduckgo", prefs.getString("search_engine", null));
        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // the assertion.
        assertFalse(prefs.getBoolean("javascript_enabled", true));
        assertTrue(prefs.getBoolean("images_enabled", false));
        assertFalse(prefs.getBoolean("cookies_enabled", true));
        assertTrue(prefs.getBoolean("zoom_controls_enabled", false));
        assertTrue(prefs.getBoolean("setup_completed", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyCustomAddressKeepsStartPage() throws Exception {
        Activity activity = launch();
        click(activity, R.id.buttonNext);
        click(activity, R.id.homeCustom);
        // Custom mode with an empty field blocks Next: the wizard stays on step 2 and sets an
        // error on the field.
        click(activity, R.id.buttonNext);

        assertEquals("Step 2 of 4", step(activity));
        assertEquals("Enter a web address.",
            ((EditText) activity.findViewById(R.id.editCustomHomePage)).getError().toString());
    }

    @Test
    public void completedSetupGoesStraightToBrowser() throws Exception {
        // commit() writes synchronously, so the flag is stored before launch() starts the launcher
        // activity.
        settings().edit().putBoolean("setup_completed", true).commit();
        Activity activity = launch();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
    }
}
