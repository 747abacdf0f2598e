/*
 * Uploads a bookmark image twice through BookmarkManager after a real login against the stub
 * services, and checks the blob name returned and that the blob exists. The login stores the
 * storage connection string that both the upload and the test's own container lookup read.
 */
package com.norroza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.norroza.TestSupport;
import com.norroza.database.Video_Database;
import com.norroza.utils.AppSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest {

    @Test
    public void bookmarkImagesGoToTheBookmarkContainerTwiceInARow() throws Exception {
        // Retrofit callbacks must reach the main looper that logIn keeps idling, so this must come
        // before the login.
        TestSupport.useMainThreadCallbacks();
        TestSupport.logIn();
        Context context = RuntimeEnvironment.getApplication();
        new Video_Database(context, "simulation.db", null, 1).add_video_data("501", "lecture_three", "", "Jan 05, 2025",
                "09:00:00 AM", "/videos/lecture_three.mp4", "", "", "", "00:01:00");
        // The expected name is built from today's date as MMddyyyy and the title of the only video
        // row, not from the frame.jpg name passed in.
        String expected = "videoCapture/" + new SimpleDateFormat("MMddyyyy", Locale.getDefault()).format(new Date()) + "/lecture_three.png";
        CloudBlobContainer bookmarks = CloudStorageAccount.parse(AppSharedPreference.getPreferences(context, "CLOUD_AZURE_CONNECTION_STRING"))
                .createCloudBlobClient().getContainerReference("bookmark");

        // Two passes with slightly different bytes: the second upload, made under the same name,
        // must return the same name and leave the blob present.
        for (int i = 0; i < 2; i++) {
            byte[] image = new byte[]{1, 2, 3, (byte) i};
            assertEquals(expected, BookmarkManager.UploadBookmarkImage("frame.jpg", new ByteArrayInputStream(image), image.length, context));
            assertTrue(bookmarks.getBlockBlobReference(expected).exists());
        }
    }
}
