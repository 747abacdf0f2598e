/*
 * Fills the registration form and checks two paths. A mismatched email confirmation is refused on
 * the screen itself. A good sign-up reaches the stub service, which records the request body and
 * answers with a thank-you alert; confirming that alert closes the screen. The institute URL is
 * stored before the activity is built, so the request goes to that institute's path.
 */
package com.norroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private RegistrationActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.useMainThreadCallbacks();
        AppSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "PrefVC_WebServiceURL", TestSupport.instituteUrl());
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    /**
     * Names are fixed, so only the email and its confirmation vary between tests.
     */
    private void signUp(String email, String confirmation) {
        ((EditText) activity.findViewById(R.id.first_name)).setText("Grace");
        ((EditText) activity.findViewById(R.id.last_name)).setText("Hopper");
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.confirm_email)).setText(confirmation);
        activity.findViewById(R.id.tv_continue).performClick();
    }

    @Test
    public void mismatchedConfirmationShowsItsAlert() {
        signUp("grace@riverside.example.edu", "grace@other.example.edu");
        // The alert comes with no wait and the screen stays open, so the mismatch is caught before
        // any request.
        assertEquals(activity.getString(R.string.invalid_confirmEmail), TestSupport.alertMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void goodInputReachesTheServiceAndClosesTheScreen() throws Exception {
        // nanoTime makes each run send an email address not sent before. The last recorded request
        // can then be matched to this run.
        String email = "grace." + System.nanoTime() + "@riverside.example.edu";
        signUp(email, email);
        // alertMessage is null until a dialog shows, hence the null check before startsWith.
        TestSupport.waitUntil("the server's answer", () -> TestSupport.alertMessage() != null && TestSupport.alertMessage().startsWith("Thank you, Grace."));

        List<JSONObject> signUps = TestSupport.stubRequests("/institutes/101/api/registration");
        // Reads the last recorded sign-up, since earlier runs may already be in the stub's record.
        assertEquals(email, signUps.get(signUps.size() - 1).getJSONObject("body").getString("Email"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the thank-you alert, then idling, finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
