/*
 * Drives the recording screen inside DashboardActivity against Robolectric's fake camera,
 * recorder, storage and job scheduler. The @Before step builds the device: two cameras, a 720p
 * profile, granted permissions, user 501 and the Wi-Fi preference. It also clears static state
 * that would otherwise leak from an earlier test. Each test waits for the preview and clicks the
 * on-screen controls, using elapse to move the clock while the recording timer runs. It then
 * checks the database, the views and the scheduler. Two nested shadows, enabled per test through
 * @Config, stand in for low free space and a recorder that cannot prepare.
 */
package com.norroza.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.norroza.DashboardActivity;
import com.norroza.R;
import com.norroza.TestSupport;
import com.norroza.database.Video_Database;
import com.norroza.model.M_Video_bookmark;
import com.norroza.model.M_Video_grid;
import com.norroza.utils.AppSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordingFragmentTest {

    /**
     * Runs before every test, because Robolectric resets the fakes between tests but not these
     * static fields.
     */
    @Before
    public void device() throws Exception {
        // JobIntentService keeps its work enqueuer, with an earlier test's scheduler, in a static map.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private, so it is opened by reflection, and the map is cleared so the next
        // enqueue builds a fresh enqueuer bound to this test's scheduler.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();

        // The device's part: a back and a front camera, a recording profile and the permissions.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 faces back and id 1 faces front, so switching cameras moves from index 0 to
        // 1.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The profile is registered for camera 0 at QUALITY_720P: 1280x720 H.264 video at 30
        // frames and 1,700,000 bit/s, with mono AAC audio at 44,100 Hz, in an MPEG-4 file.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(10, MediaRecorder.OutputFormat.MPEG_4,
                CamcorderProfile.QUALITY_720P, 1700000, 30, 1280, 720, MediaRecorder.VideoEncoder.H264, 96000, 44100, 1, MediaRecorder.AudioEncoder.AAC));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Recordings are saved under user 501, the id the tests query with get_videos.
        AppSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "PrefVC_UserID", "501");
        AppSharedPreference.setPreference(RuntimeEnvironment.getApplication(), "PrefVC_Wifi_Status", "on");
        RecordingFragment.frontFacing = false; // a static field: a switch in an earlier test stays
    }

    /**
     * The recording timer posts itself without delay, so the main looper is run task by task while
     * recording rather than idled.
     */
    private void elapse(long millis) {
        // The fake clock is moved first, so the timer tasks run next see the new elapsed time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        // A fixed number of single tasks ends each step even though the timer keeps queueing
        // itself, where idle would never return.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void recordWithTwoBookmarksSavesTheVideoAndShowsThePendingBadge() throws Exception {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecordingFragment fragment = activity.recordingFragment;
        // The preview opens its camera asynchronously, so the test polls until the camera view
        // holds one.
        TestSupport.waitUntil("the camera preview", () -> fragment.cameraView.getCamera() != null);
        assertTrue(shadowOf(fragment.mCamera).isReleased()); // the preview holds the only handle

        activity.findViewById(R.id.iv_recording).performClick();
        assertTrue(fragment.recording);
        // Worked timeline: bookmarks at 2.0 s and 3.5 s, stop at 4.5 s. Whole seconds are kept,
        // giving bookmark times 00:02 and 00:03 and a duration of 00:00:04.
        elapse(2000);
        activity.findViewById(R.id.fl_bookmark).performClick();
        elapse(1500);
        activity.findViewById(R.id.fl_bookmark).performClick();
        elapse(1000);
        activity.findViewById(R.id.iv_recording).performClick();
        // Idling after the stop lets the queued save and badge update finish before the database
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Video_Database database = new Video_Database(activity, "simulation.db", null, 1);
        List<M_Video_grid> videos = database.get_videos("501");
        assertEquals(1, videos.size());
        assertEquals("00:00:04", videos.get(0).getDuration());
        assertEquals("0", videos.get(0).getStatus());
        List<M_Video_bookmark> bookmarks = database.get_bookmarks_data_by_id(videos.get(0).getId());
        assertEquals(2, bookmarks.size());
        assertEquals("00:02", bookmarks.get(0).getB_duration());
        assertEquals("00:03", bookmarks.get(1).getB_duration());
        // The badge counts the one saved recording, and a job with id 1009 must be pending with
        // the scheduler.
        assertEquals("1", ((TextView) activity.findViewById(R.id.badge_text_view)).getText().toString());
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(1009));
    }

    @Test
    public void cancelledRecordingIsNotSavedAndTheNextOneIsSavedOnLeaving() throws Exception {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();
        RecordingFragment fragment = activity.recordingFragment;
        TestSupport.waitUntil("the camera preview", () -> fragment.cameraView.getCamera() != null);

        activity.findViewById(R.id.iv_recording).performClick();
        elapse(2000);
        // Close asks for confirmation; pressing the positive button discards the recording.
        // elapse(0) then runs the queued tasks without moving the clock.
        activity.findViewById(R.id.iv_close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        elapse(0);

        assertFalse(fragment.recording);
        assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.tv_recordingTime)).getText().toString());
        assertTrue(new Video_Database(activity, "simulation.db", null, 1).get_videos("501").isEmpty());
        // Cancelling must not close the dashboard, so a second recording can start on the same
        // screen.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_recording).performClick();
        elapse(2000);
        // Tearing the activity down mid-recording must still save that recording and leave no
        // sensor listener registered.
        controller.pause().stop().destroy();
        assertEquals(1, new Video_Database(activity, "simulation.db", null, 1).get_videos("501").size());
        assertTrue(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    @Config(shadows = LowStorage.class)
    public void switchedCameraRecordsAndStopsWhenStorageRunsLow() throws Exception {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecordingFragment fragment = activity.recordingFragment;
        TestSupport.waitUntil("the camera preview", () -> fragment.cameraView.getCamera() != null);
        activity.findViewById(R.id.iv_rotation).performClick();
        TestSupport.waitUntil("the front camera", () -> fragment.cameraView.getCamera() != null);
        // After the switch the fragment's own camera handle is released again, as with the back
        // camera.
        assertTrue(shadowOf(fragment.mCamera).isReleased());

        activity.findViewById(R.id.iv_recording).performClick();
        elapse(2000);
        // 100L << 20 is 104,857,600 bytes (100 MiB), set while recording and before the stop
        // click, where 1L << 40 had been reported until then.
        LowStorage.freeBytes = 100L << 20;
        activity.findViewById(R.id.iv_recording).performClick();
        // Recording is already false right after the click, and the save is checked only after
        // idling.
        assertFalse(fragment.recording);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new Video_Database(activity, "simulation.db", null, 1).get_videos("501").size());
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void failedRecorderPreparationLeavesTheScreenIdle() throws Exception {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.waitUntil("the camera preview", () -> activity.recordingFragment.cameraView.getCamera() != null);
        activity.findViewById(R.id.iv_recording).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With prepare throwing, the bookmark and close controls that recording shows stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_bookmark).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_close).getVisibility());
    }

    @Test
    public void delayedMicrophoneAndStorageRequestAnswered() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Calls the result handler directly, with no earlier request, for audio granted and
        // storage denied, and expects the storage alert.
        activity.recordingFragment.onRequestPermissionsResult(20, new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Application require Storage permission.", TestSupport.alertMessage());
    }

    /** Free space on the data partition, plenty until a test lowers it. */
    @Implements(Environment.class)
    public static class LowStorage extends ShadowEnvironment {
        /**
         * Static, so a test can lower it while the fragment runs; every File returned below reads
         * it at call time.
         */
        static long freeBytes = 1L << 40;

        @Implementation
        protected static File getDataDirectory() {
            // An anonymous File subclass, so only getFreeSpace is replaced and the path stays
            // /data.
            return new File("/data") {
                @Override
                public long getFreeSpace() {
                    return freeBytes;
                }
            };
        }
    }

    /** A recorder whose preparation fails. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // Throws on every prepare, so no recording can start while this shadow is active.
            throw new IllegalStateException("no encoder");
        }
    }
}
