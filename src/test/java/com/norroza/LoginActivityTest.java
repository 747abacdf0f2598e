/*
 * Exercises the login screen against a stub web service. Each test types credentials, clicks the
 * login button, then checks stored preferences, started intents and alert dialogs. Before each
 * test the institute URL and name are stored, as the scanner screen stores them, and a fresh
 * activity is built. Server answers are awaited with TestSupport.waitUntil rather than checked
 * right after the click. The cases cover a full sign-in, a refused password, each failing step of
 * the request chain, a local password check and the Up button.
 */
package com.norroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.norroza.utils.AppSharedPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, ahead of any request the activity makes.
        TestSupport.useMainThreadCallbacks();
        AppSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "PrefVC_WebServiceURL", TestSupport.instituteUrl());
        AppSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "PrefVC_InstituteName", "Riverside Institute");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and clicks login. The click starts the request chain that the tests then
     * wait on.
     */
    private void logIn(String userName, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(userName);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void goodCredentialsStoreTheProfileAndStorageThenOpenDashboard() throws Exception {
        logIn("teacher@riverside.example.edu", "lecture123");
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still read it.
        TestSupport.waitUntil("the dashboard", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("501", AppSharedPreference.getPreferences(activity, "PrefVC_UserID"));
        assertEquals("42", AppSharedPreference.getPreferences(activity, "PrefVC_LocationId"));
        assertEquals("11", AppSharedPreference.getPreferences(activity, "PrefVC_SubscriberId"));
        assertTrue(AppSharedPreference.getBooleanPreferences(activity, "PrefVC_LoginStatus"));
        // Both storage settings must point at a blob endpoint on 127.0.0.1. The port comes from
        // the AZURITE_PORT environment variable. If that variable is unset, the expected root ends
        // in "null" and the test fails.
        assertTrue(AppSharedPreference.getPreferences(activity, "CLOUD_AZURE_CONNECTION_STRING").contains("BlobEndpoint=http://127.0.0.1:"));
        assertEquals("http://127.0.0.1:" + System.getenv("AZURITE_PORT") + "/devstoreaccount1",
                AppSharedPreference.getPreferences(activity, "CLOUD_AZURE_ROOTHTTP"));
    }

    @Test
    public void refusedPasswordShowsTheServersMessage() throws Exception {
        logIn("teacher@riverside.example.edu", "wrong-password");
        TestSupport.waitUntil("the server's message", () -> "The password is incorrect.".equals(TestSupport.alertMessage()));
        // A refused login must leave no user id stored; the unset key reads back as an empty
        // string.
        assertEquals("", AppSharedPreference.getPreferences(activity, "PrefVC_UserID"));
    }

    @Test
    public void failedStepsHideTheProgressAndShowAnAlert() throws Exception {
        // An error status for the token (no such institute), then a token, a profile and storage
        // settings each answered without their Params.
        String[][] attempts = {{TestSupport.instituteUrl().replace("/101/", "/999/"), "teacher"},
                {TestSupport.instituteUrl(), "no.token"}, {TestSupport.instituteUrl(), "no.profile"},
                {TestSupport.instituteUrl(), "no.storage"}};
        // Each attempt sets a new base URL and nulls NorroZaApp.restClient2, so the login does not
        // run on the client from the previous attempt.
        for (String[] attempt : attempts) {
            AppSharedPreference.setPreference(activity, "PrefVC_WebServiceURL", attempt[0]);
            NorroZaApp.restClient2 = null;
            // Resetting the dialog shadow means alertMessage can only match an alert raised by
            // this attempt.
            ShadowAlertDialog.reset();
            logIn(attempt[1] + "@riverside.example.edu", "lecture123");
            TestSupport.waitUntil("the alert for " + attempt[1], () -> activity.getString(R.string.network_error).equals(TestSupport.alertMessage()));
            // Every failing step, not just the first one, must hide the progress indicator again.
            assertFalse(TestSupport.progressShown());
        }
        // None of the four attempts may open the dashboard.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tooShortPasswordIsRefusedBeforeAnyRequest() throws Exception {
        // The alert is checked right after the click, with no wait. So the five-character password
        // is refused locally.
        logIn("short.password@riverside.example.edu", "12345");
        assertEquals(activity.getString(R.string.invalid_password), TestSupport.alertMessage());
        // The stub's recorded token requests must hold none from this user name, which shows that
        // no request was sent.
        for (JSONObject request : TestSupport.stubRequests("/api/token")) {
            assertTrue(!request.getJSONObject("headers").getString("username").startsWith("short.password"));
        }
    }

    @Test
    public void upClearsTheInstituteAndReturnsToTheScanner() {
        // Up clears the stored institute URL, returns to the scanner and finishes the login
        // screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(ScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppSharedPreference.getPreferences(activity, "PrefVC_WebServiceURL"));
        assertTrue(activity.isFinishing());
    }
}
