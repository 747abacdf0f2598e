/*
 * Checks which screen the splash opens for three stored states: a fresh install, a saved institute
 * and a logged-in user. Each test writes preferences, and in the last case database rows, before
 * the splash starts. It then reads back the intent the splash fired after two seconds of
 * main-looper time. The institute case also waits for network callbacks and inspects the stub
 * server's request log, so it depends on the STUB_PORT and STUB_LOG environment variables that
 * TestSupport reads.
 */
package com.norroza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.norroza.database.Video_Database;
import com.norroza.utils.AppSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs the splash through its created, started and resumed states, then moves the paused main
     * looper on by 2000 ms so its delayed hand-off runs. It returns the first intent the splash
     * started, and the callers read its component at once.
     */
    private Intent screenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensScanner() {
        assertEquals(ScannerActivity.class.getName(), screenAfterSplash().getComponent().getClassName());
    }

    @Test
    public void storedInstituteOpensLoginAndRefreshesItsSettings() throws Exception {
        // Must run before any Retrofit call, so that Retrofit's platform is chosen as on a phone
        // and responses are posted to the main looper that waitUntil keeps idling.
        TestSupport.useMainThreadCallbacks();
        AppSharedPreference.setPreference(context, "PrefVC_WebServiceURL", TestSupport.instituteUrl());
        AppSharedPreference.setPreference(context, "PrefVC_InstituteName", "Riverside");
        AppSharedPreference.setPreference(context, "PrefVC_RegistrationCode", "NZ-DEMO-2024");

        assertEquals(LoginActivity.class.getName(), screenAfterSplash().getComponent().getClassName());
        // The splash opens login at once but refreshes in the background, so the test polls until
        // the stored name changes from the seeded value to the one the stub server returns.
        TestSupport.waitUntil("the refreshed institute name", () ->
                AppSharedPreference.getPreferences(context, "PrefVC_InstituteName").equals("Riverside Institute"));
        // The last logged request whose path ends in /ipad must carry the stored registration code
        // in its license query field.
        List<JSONObject> lookups = TestSupport.stubRequests("/ipad");
        assertEquals("NZ-DEMO-2024", lookups.get(lookups.size() - 1).getJSONObject("query").getString("license"));
    }

    @Test
    public void loggedInUserOpensDashboardAndRequeuesInterruptedUploads() {
        AppSharedPreference.setPreference(context, "PrefVC_UserID", "501");
        AppSharedPreference.setBooleanPreferences(context, "PrefVC_LoginStatus", true);
        Video_Database database = new Video_Database(context, "simulation.db", null, 1);
        // add_video_data returns the new row's id, turned into the string key that
        // Update_add_video_data and getVideoDetails take.
        String uploading = String.valueOf(database.add_video_data("501", "a", "", "Jan 01, 2025", "10:00:00 AM", "/a.mp4", "", "", "", "00:00:05"));
        String waiting = String.valueOf(database.add_video_data("501", "b", "", "Jan 01, 2025", "10:01:00 AM", "/b.mp4", "", "", "", "00:00:05"));
        database.Update_add_video_data("5", uploading);
        database.Update_add_video_data("2", waiting);

        assertEquals(DashboardActivity.class.getName(), screenAfterSplash().getComponent().getClassName());
        // The row given status 5 must read 4 after the splash, and the row given 2 must read 0.
        assertEquals("4", database.getVideoDetails(uploading).getStatus());
        assertEquals("0", database.getVideoDetails(waiting).getStatus());
    }
}
