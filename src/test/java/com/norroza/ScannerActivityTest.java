/*
 * Enters a registration key on the scanner screen and checks what the stub lookup leads to. A
 * known key stores the institute URL and name and the trimmed key, then opens login. A blank key
 * is refused before any lookup. An unknown key shows its alert and stores no URL. An answer
 * lacking a field hides the progress indicator and shows the network error. Answers are awaited
 * with TestSupport.waitUntil.
 */
package com.norroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.norroza.utils.AppSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    private ScannerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.useMainThreadCallbacks();
        activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
    }

    /**
     * Types the key and clicks continue, which starts the lookup for any key not refused locally.
     */
    private void submitKey(String key) {
        ((EditText) activity.findViewById(R.id.et_registration_key)).setText(key);
        activity.findViewById(R.id.tv_continue).performClick();
    }

    @Test
    public void knownKeyStoresTheInstituteAndOpensLogin() throws Exception {
        // The key is stored trimmed: the spaces around it are dropped.
        submitKey(" NZ-DEMO-2024 ");
        TestSupport.waitUntil("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.instituteUrl(), AppSharedPreference.getPreferences(activity, "PrefVC_WebServiceURL"));
        assertEquals("Riverside Institute", AppSharedPreference.getPreferences(activity, "PrefVC_InstituteName"));
        assertEquals("NZ-DEMO-2024", AppSharedPreference.getPreferences(activity, "PrefVC_RegistrationCode"));
    }

    @Test
    public void blankKeyIsRefusedBeforeAnyLookup() {
        // A key of spaces only counts as blank. The alert shows at once and no screen opens.
        submitKey("   ");
        assertEquals(activity.getString(R.string.prompt_registration_key_error), TestSupport.alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownKeyShowsItsAlertAndStays() throws Exception {
        submitKey("NO-SUCH-KEY");
        String expected = activity.getString(R.string.invalid_valid_registration);
        TestSupport.waitUntil("the invalid key alert", () -> expected.equals(TestSupport.alertMessage()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The unknown key leaves the institute URL unset, which reads back as an empty string.
        assertEquals("", AppSharedPreference.getPreferences(activity, "PrefVC_WebServiceURL"));
    }

    @Test
    public void incompleteAnswerHidesTheProgressAndShowsAnAlert() throws Exception {
        // Lakeside School's lookup comes without its product type.
        submitKey("NZ-LAKE-5150");
        String expected = activity.getString(R.string.network_error);
        TestSupport.waitUntil("the alert", () -> expected.equals(TestSupport.alertMessage()));
        // An incomplete answer must still hide the progress indicator, and no screen may open.
        assertFalse(TestSupport.progressShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
