/*
 * Drives the dashboard activity under Robolectric as a logged-in user and checks its page pager,
 * its back-button rules, the screenshot prompt that leads to an issue report, and the
 * required-update dialog. Each test builds a fresh activity with setup() and idles the main
 * looper, so posted work has run before the assertions. The update test passes a local
 * remote-config file through a system property. The after-hook clears that property, so only that
 * test sees the file.
 */
package com.norroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norroza.utils.AppSharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stores user id 501 before every test, so each dashboard starts with a stored user id.
     */
    @Before
    public void logIn() {
        AppSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "PrefVC_UserID", "501");
    }

    /**
     * System properties live for the whole JVM. Without this clear, a config file set by one test
     * would still be read by the activities of later tests.
     */
    @After
    public void noRemoteConfig() {
        System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
    }

    @Test
    public void pagesAndBackRules() {
        // setup() takes the activity through its full start-up to a resumed, visible state.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();
        // Idling lets posted work run, such as fragment transactions, which the isAdded checks
        // below rely on.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, activity.mViewPager.getAdapter().getCount());
        assertTrue(activity.videoLibraryFragment.isAdded());
        assertTrue(activity.recordingFragment.isAdded());
        // With three pages, the dashboard opens on index 1, the middle page.
        assertEquals(1, activity.mViewPager.getCurrentItem());

        // Back from another page returns to page 1 instead of leaving: from page 0, one press
        // lands on 1.
        activity.mViewPager.setCurrentItem(0);
        activity.onBackPressed();
        assertEquals(1, activity.mViewPager.getCurrentItem());

        // A second press on page 1 asks for confirmation. Only the positive button, followed by an
        // idle, lets the activity finish.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.confirm_exit), TestSupport.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenshotOffersAnIssueReport() {
        // Granted before the activity is built, so the permission is already in place when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ContentValues screenshot = new ContentValues();
        // The relative path and display name make the row look like a screenshot. The report
        // intent must later carry both in its path.
        screenshot.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots/");
        screenshot.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_20250105.png");
        // The device's media store tells its observers about the new image.
        activity.getContentResolver().notifyChange(activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, screenshot), null);
        // Idling delivers the change notification to the activity's observers, which shows the
        // prompt.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.str_issue_found), TestSupport.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the queue as it returns it.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportIssuesActivity.class.getName(), report.getComponent().getClassName());
        // Only the path prefix is checked, so the file extension may differ.
        assertTrue(report.getStringExtra("capturedPath").contains("/Pictures/Screenshots/Screenshot_20250105"));
    }

    @Test
    public void requiredUpdateShowsItsDialog() throws Exception {
        // TemporaryFolder deletes this file after the test.
        File config = folder.newFile("remote_config.json");
        Files.write(config.toPath(), ("{\"force_update_required\": true, \"force_update_current_version\": \"2.0\","
                + " \"force_update_store_url\": \"market://details?id=com.norroza\","
                + " \"force_update_message\": \"Please update to version 2.0.\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, config.getPath());

        // No looper idle follows: the dialog carrying the file's message must already be up once
        // setup() returns.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertEquals("Please update to version 2.0.", TestSupport.alertMessage());
    }
}
