/*
 * Robolectric tests that drive MyService's upload work from a recorded file to blob storage and
 * the web service. Setup logs in, turns the Wi-Fi preference on and makes Wi-Fi the active
 * network. Each test writes a recording to disk, shadows its metadata, and stores a database row
 * with a bookmark. The test then runs the service's onHandleWork and waits until the video and its
 * thumbnail appear in the container. After that, sendUntil advances the transmit counter and
 * main-looper time step by step until the row's status string reaches the expected value. The
 * tests expect "1" for uploaded, "4" for failed, "5" after a forced upload's storage step, and "0"
 * for a row left untouched.
 */
package com.norroza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.norroza.DashboardActivity;
import com.norroza.NorroZaApp;
import com.norroza.TestSupport;
import com.norroza.database.Video_Database;
import com.norroza.model.M_Video;
import com.norroza.utils.AppSharedPreference;
import com.norroza.utils.Globals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    /**
     * The Robolectric application context, shared by the preferences, Globals and the database.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Video_Database database;
    /**
     * Running total handed to ShadowTrafficStats; JUnit makes a new instance per test, so it
     * starts at 0 each test and keeps growing across sendUntil calls within one test.
     */
    private int bytesSent;

    @Before
    public void loggedInOnWifi() throws Exception {
        TestSupport.useMainThreadCallbacks();
        TestSupport.logIn();
        AppSharedPreference.setPreference(context, "PrefVC_Wifi_Status", "on");
        // Arguments are detailed state, network type, subtype 0, available and connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        database = new Video_Database(context, "simulation.db", null, 1);
        // Zeroed here so the increments in sendUntil are the only bytes the counter reports.
        ShadowTrafficStats.setTotalTxBytes(0);
    }

    /**
     * The device's part: a recorded file at the row's path with a frame for its thumbnail.
     */
    private String recording(String name) throws Exception {
        // The same path is stored in the row at the end, so the file and its row point at each
        // other.
        String path = Globals.getInstance(context).videoDirPath + File.separator + name + ".mp4";
        try (FileOutputStream out = new FileOutputStream(path)) {
            // 300 KiB of zeros; a single sendUntil step of 400 KiB already counts more than the
            // whole file.
            out.write(new byte[300 * 1024]);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        // 65000 ms is 65 s, matching the "00:01:05" length stored in the row.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        // Frame times are in microseconds: 32,500,000 µs is 32.5 s, half of the 65 s duration.
        ShadowMediaMetadataRetriever.addFrame(path, 32_500_000L, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        Date now = new Date();
        // User id "501" is the same one passed to getVideosName when the thumbnail path is built.
        int id = database.add_video_data("501", name, "", new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(now),
                new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(now), path, "", "", "", "00:01:05");
        // The bookmark time "00:42" is expected to reach PostVideoBookmark as Duration "42".
        database.add_bookmark_data(id, path + ".jpg", "00:42", "");
        return String.valueOf(id);
    }

    /**
     * Runs the service's work as the scheduler does, then lets the traffic counters report the
     * file as sent until the row is uploaded.
     */
    private void upload(String id) throws Exception {
        runServiceWork(id);
        sendUntil(id, "1");
    }

    private void sendUntil(String id, String status) throws Exception {
        TestSupport.waitUntil("status " + status, () -> {
            // Each poll adds 400 KiB and moves the main looper 1.1 s. After three polls the
            // counter reads 1,228,800 bytes at 3.3 s, so bytes and time advance together.
            bytesSent += 400 * 1024;
            ShadowTrafficStats.setTotalTxBytes(bytesSent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            return database.getVideoDetails(id).getStatus().equals(status);
        });
    }

    /**
     * The scheduler's part: the service's work, until the video and its thumbnail are stored.
     */
    private void runServiceWork(String id) throws Exception {
        Robolectric.setupService(MyService.class).onHandleWork(new Intent());
        // The container is the location id plus "-videos"; after logIn the tests expect
        // "42-videos".
        CloudBlobContainer container = container(AppSharedPreference.getPreferences(context, "PrefVC_LocationId") + "-videos");
        // Thumbnail blob path is videoCapture/<MM-dd-yyyy of today>/<row's video name>.png.
        String thumbnail = "videoCapture/" + new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(new Date())
                + "/" + database.getVideosName("501", id) + ".png";
        TestSupport.waitUntil("the video and its thumbnail in blob storage", () ->
                NorroZaApp.getInstance().fileUploaded && container.getBlockBlobReference(thumbnail).exists());
        CloudBlockBlob thumbnailBlob = container.getBlockBlobReference(thumbnail);
        // Fetches the blob's properties, so getLength reports the stored size rather than an unset
        // value.
        thumbnailBlob.downloadAttributes();
        assertTrue(thumbnailBlob.getProperties().getLength() > 0);
    }

    private CloudBlobContainer container(String name) throws Exception {
        // Parses the connection string from preferences on each call, so a changed preference is
        // picked up.
        return CloudStorageAccount.parse(AppSharedPreference.getPreferences(context, "CLOUD_AZURE_CONNECTION_STRING"))
                .createCloudBlobClient().getContainerReference(name);
    }

    @Test
    public void recordingsGoToBlobStorageAndTheWebService() throws Exception {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        String first = recording("lecture_one");
        upload(first);

        assertTrue(container("42-videos").getBlockBlobReference("lecture_one.mp4").exists());
        List<JSONObject> videos = TestSupport.stubRequests("/api/videos");
        // Takes the last request, since earlier requests to the same path may already be recorded.
        JSONObject video = videos.get(videos.size() - 1).getJSONObject("body");
        assertEquals(AppSharedPreference.getPreferences(context, "CLOUD_AZURE_ROOTHTTP") + "/42-videos/lecture_one.mp4", video.getString("Path"));
        TestSupport.waitUntil("the bookmark", () -> !TestSupport.stubRequests("/PostVideoBookmark").isEmpty());
        List<JSONObject> bookmarks = TestSupport.stubRequests("/PostVideoBookmark");
        assertEquals("42", bookmarks.get(bookmarks.size() - 1).getJSONObject("body").getString("Duration"));
        assertEquals("1", database.getVideoDetails(first).getStatus());

        // A second round in the same test, with bytesSent continuing from the first round's total.
        String second = recording("lecture_two");
        upload(second);
        assertTrue(container("42-videos").getBlockBlobReference("lecture_two.mp4").exists());
    }

    @Test
    public void forcedUploadQueueIsTakenFirst() throws Exception {
        // The older row is never queued, so it must stay at status "0".
        String older = recording("lecture_older");
        String forced = recording("lecture_forced");
        M_Video queued = database.getVideoDetails(forced);
        // The forced row goes into the app's upload list with the forceupload flag set. Only
        // runServiceWork follows, with no sendUntil.
        NorroZaApp.getInstance().mVideoArrayList.add(queued);
        AppSharedPreference.setPreference(context, "forceupload", "ForceUpload");

        runServiceWork(forced);
        assertTrue(container("42-videos").getBlockBlobReference("lecture_forced.mp4").exists());
        assertEquals("5", database.getVideoDetails(forced).getStatus());
        assertEquals("0", database.getVideoDetails(older).getStatus());
    }

    @Test
    public void reuploadSendsTheNameItIsGiven() throws Exception {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        MyService service = Robolectric.setupService(MyService.class);
        // The service's work runs before the row exists. The row then reaches the service only
        // through the direct ReuploadFile call.
        service.onHandleWork(new Intent());
        String id = recording("lecture_again");
        AppSharedPreference.setPreference(context, "BlobType", "BLOBTYPE");
        // The name given here is the one the Path in the web service request is expected to end
        // with.
        service.ReuploadFile(null, id, "lecture_again", database.getVideoDetails(id).getSession_path());
        sendUntil(id, "1");
        List<JSONObject> videos = TestSupport.stubRequests("/api/videos");
        assertTrue(videos.get(videos.size() - 1).getJSONObject("body").getString("Path").endsWith("/42-videos/lecture_again.mp4"));
    }

    @Test
    public void aMissingRecordingEndsFailed() throws Exception {
        String id = recording("lecture_lost");
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // The file is removed after its row is stored, leaving a row whose path points at nothing.
        new File(database.getVideoDetails(id).getSession_path()).delete();
        Robolectric.setupService(MyService.class).onHandleWork(new Intent());
        // One idle of the main looper is enough for the row to be marked "4".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", database.getVideoDetails(id).getStatus());
    }

    @Test
    public void aStorageFailureEndsFailed() throws Exception {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        AppSharedPreference.setPreference(context, "CLOUD_AZURE_CONNECTION_STRING", "");
        String id = recording("lecture_unstored");
        // With an empty connection string, UploadVideo is expected to throw a RuntimeException
        // before the service is run.
        assertThrows(RuntimeException.class, () -> new VideoManager().UploadVideo(null, "", "lecture_unstored", id, new ByteArrayInputStream(new byte[1]), context));
        Robolectric.setupService(MyService.class).onHandleWork(new Intent());
        sendUntil(id, "4");
        // Failure must also clear upload_in_progress.
        assertFalse(NorroZaApp.getInstance().upload_in_progress);
    }

    @Test
    public void anUnreachableWebServiceEndsFailed() throws Exception {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        String id = recording("lecture_unregistered");
        runServiceWork(id);
        // Port 1 on loopback accepts no connection. The change comes after the video and thumbnail
        // are stored, so only the web service step is left to fail.
        AppSharedPreference.setPreference(context, "PrefVC_WebServiceURL", "http://127.0.0.1:1/");
        // Cleared together with the URL change.
        NorroZaApp.restClient2 = null;
        sendUntil(id, "4");
        assertFalse(NorroZaApp.getInstance().upload_in_progress);
    }
}
