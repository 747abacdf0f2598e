/*
 * Opens the issue-report screen, optionally with a captured screenshot path. It checks field
 * validation, the blob upload followed by the report post, sending again after failed uploads, and
 * the list of gallery images with its limit. Before each test a user is logged in, read permission
 * is granted and a small image file is written to the cache directory. open() passes the path and
 * its file name as extras, and passes neither when the path is null. Uploads go to the blob
 * storage named by the stored connection string, and the posted report is read back from the
 * stub's recorded requests.
 */
package com.norroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.norroza.utils.AppSharedPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportIssuesActivityTest {

    private File screenshot;

    @Before
    public void loggedInWithAScreenshot() throws Exception {
        TestSupport.useMainThreadCallbacks();
        TestSupport.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screenshot = image("Screenshot_20250105.png");
    }

    /**
     * Writes a seven-byte file with the given name into the cache directory and returns it.
     */
    private File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        return file;
    }

    private ReportIssuesActivity open(String capturedPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportIssuesActivity.class);
        if (capturedPath != null) {
            intent.putExtra("capturedPath", capturedPath);
            intent.putExtra("capturedName", new File(capturedPath).getName());
        }
        return Robolectric.buildActivity(ReportIssuesActivity.class, intent).setup().get();
    }

    @Test
    public void reportWithTheScreenshotIsUploadedAndPosted() throws Exception {
        ReportIssuesActivity activity = open(screenshot.getPath());
        activity.findViewById(R.id.tv_submit).performClick();
        // A submit with empty title and description is refused with the basic error.
        assertEquals(activity.getString(R.string.error_report_basic), TestSupport.alertMessage());

        ((EditText) activity.findViewById(R.id.et_title)).setText("Bookmark button missing");
        ((EditText) activity.findViewById(R.id.et_description)).setText("After rotating, the bookmark button is gone.");
        // Idles so work posted by the text changes runs before the next submit.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil("the server's answer", () -> TestSupport.alertMessage() != null && TestSupport.alertMessage().startsWith("Thank you"));

        List<JSONObject> reports = TestSupport.stubRequests("/api/LectureApp/ReportanIssue");
        // The last recorded report is the one from this submit.
        JSONObject report = reports.get(reports.size() - 1).getJSONObject("body");
        assertEquals("Bookmark button missing", report.getString("Title"));
        assertEquals("501", report.getString("UserId"));
        String blobName = report.getJSONArray("Images").getString(0);
        // The blob name has a fixed prefix and keeps the .png extension. The storage lookup below
        // proves the image was uploaded under the name the report lists.
        assertTrue(blobName.startsWith("android_videocapture_counselling_adalovelace_") && blobName.endsWith(".png"));
        assertTrue(CloudStorageAccount.parse(AppSharedPreference.getPreferences(activity, "CLOUD_AZURE_CONNECTION_STRING"))
                .createCloudBlobClient().getContainerReference("reportissues").getBlockBlobReference(blobName).exists());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedUploadsHideTheProgressAndTheReportCanBeSentAgain() throws Exception {
        // The screenshot is not there at first, then blob storage refuses the upload (a wrong key).
        ReportIssuesActivity activity = open(new File(screenshot.getParent(), "Screenshot_later.png").getPath());
        ((EditText) activity.findViewById(R.id.et_title)).setText("Upload stuck");
        ((EditText) activity.findViewById(R.id.et_description)).setText("The screen stays blocked.");
        activity.findViewById(R.id.tv_submit).performClick();
        // With the file missing, the submit must not leave the progress indicator up.
        assertFalse(TestSupport.progressShown());

        image("Screenshot_later.png");
        String storage = AppSharedPreference.getPreferences(activity, "CLOUD_AZURE_CONNECTION_STRING");
        // Prefixing the key value changes the account key, so blob storage rejects the upload.
        AppSharedPreference.setPreference(activity, "CLOUD_AZURE_CONNECTION_STRING", storage.replace("AccountKey=", "AccountKey=AAAA"));
        activity.findViewById(R.id.tv_submit).performClick();
        // Waits until the failed upload has hidden the progress indicator.
        TestSupport.waitUntil("the refused upload", () -> !TestSupport.progressShown());

        // Restores the real key. The third submit must then post the report, which shows that both
        // failures left the screen able to send.
        AppSharedPreference.setPreference(activity, "CLOUD_AZURE_CONNECTION_STRING", storage);
        activity.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil("the server's answer", () -> TestSupport.alertMessage() != null && TestSupport.alertMessage().startsWith("Thank you"));
    }

    /**
     * Clicks add-image, takes the pick intent the screen started, inserts a gallery row and
     * returns it as the result. With withPath false, the row's DATA column is nulled, so the
     * picked image has no file path.
     */
    private void pickFromGallery(ReportIssuesActivity activity, String name, boolean withPath) {
        activity.findViewById(R.id.tv_add_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        if (!withPath) {
            ContentValues noPath = new ContentValues();
            noPath.putNull(MediaStore.Images.Media.DATA);
            activity.getContentResolver().update(picked, noPath, null, null);
        }
        // Delivers the result to the activity for the pick intent it started.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upToThreeImagesCanBeAddedViewedAndDeleted() throws Exception {
        ReportIssuesActivity activity = open(screenshot.getPath());
        View addImage = activity.findViewById(R.id.tv_add_image);
        pickFromGallery(activity, "cloud.jpg", false); // a picked image without a file path is left out
        pickFromGallery(activity, "whiteboard.jpg", true);
        // The captured screenshot counts as one image, so after whiteboard.jpg the list holds two
        // and adding is still offered.
        assertEquals(View.VISIBLE, addImage.getVisibility());
        pickFromGallery(activity, "slide.jpg", true);
        // Three images, the screenshot plus two picks, reach the limit, and the add-image control
        // is hidden.
        assertEquals(View.GONE, addImage.getVisibility());

        RecyclerView list = activity.findViewById(R.id.report_issue_recycler_view);
        // Tapping the third row opens the viewer dialog kept on the app instance. It is dismissed
        // so it does not stay open.
        list.getChildAt(2).findViewById(R.id.rl_parent).performClick();
        assertTrue(NorroZaApp.getInstance().mImageViewDialog.isShowing());
        NorroZaApp.getInstance().mImageViewDialog.dismiss();

        // Deleting one of the three leaves two, and adding is offered again.
        list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, addImage.getVisibility());
    }
}
