/*
 * Collects an issue report made of a title, a description and up to three images, and posts it to
 * a REST service. Images come from a captured path passed in the launching intent or from the
 * gallery picker, and are held as ReportImageItem entries in reportImageList, which
 * ReportIssueAdapter displays. On submit, both text fields are checked, then each image is
 * uploaded to blob storage on a background thread, working from the last item back to the first.
 * When the copied upload queue reportImageItemsTemp is empty, prepareJSON builds the request body
 * and submitBugReport sends it. The add-image button is hidden while three images are held.
 */
package com.norroza;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.adapters.ReportIssueAdapter;
import com.norroza.customviews.CustomTextView;
import com.norroza.model.ReportImageItem;
import com.norroza.utils.AppSharedPreference;
import com.norroza.utils.BlobManager;
import com.norroza.utils.DialogFactory;
import com.norroza.utils.NetworkFactory;
import com.norroza.utils.RTPermissionHelper;
import com.norroza.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportIssuesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Activity reference used as the Context for dialogs, progress bars, preferences and
     * permission requests throughout the class.
     */
    Activity mActivity = ReportIssuesActivity.this;
    private final String TAG = ReportIssuesActivity.class.getName();

    private RecyclerView recyclerView;
    AppCompatEditText et_title, et_description;
    CustomTextView tv_add_image, tv_submit;
    ReportIssueAdapter reportIssueAdapter;
    /**
     * Request code passed to startActivityForResult for the gallery pick and matched again in
     * onActivityResult.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    /**
     * Upload queue copied from reportImageList at submit time; its last index is also used to
     * index reportImageList, so the two lists must keep the same order and reportImageList must
     * not change while an upload chain runs.
     */
    private ArrayList<ReportImageItem> reportImageItemsTemp = new ArrayList<>();
    /**
     * Images shown in the list and sent with the report; after a successful upload an item's
     * response text holds its blob file name.
     */
    private ArrayList<ReportImageItem> reportImageList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_report_issues);
        setBodyUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the views, seeds the list with the captured image if one was passed, attaches the
     * adapter and click listeners, and asks for storage permission if it is missing.
     */
    private void setBodyUI() {
        recyclerView = findViewById(R.id.report_issue_recycler_view);
        et_title = findViewById(R.id.et_title);
        et_description = findViewById(R.id.et_description);
        tv_add_image = findViewById(R.id.tv_add_image);
        tv_submit = findViewById(R.id.tv_submit);

        try {
            // If the capturedPath extra is absent, new File(null) throws a NullPointerException
            // that the catch below absorbs, so the list simply starts empty.
            if (getIntent() != null) {
                String capturedPath = getIntent().getStringExtra("capturedPath");
                String capturedName = getIntent().getStringExtra("capturedName");
                Log.e(TAG, "capturedName   " + capturedName + "\ncapturedPath   " + capturedPath);
                ReportImageItem item = new ReportImageItem();
                item.setImageName(new File(capturedPath).getName());
                item.setPicturePath(capturedPath);
                // Starts empty; the upload chain replaces it with the blob name, and prepareJSON
                // sends whatever it holds.
                item.setResponseText("");
                reportImageList.add(item);
                if (reportImageList.size() == 3) {
                    tv_add_image.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayoutManager mLayoutmanager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(mLayoutmanager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (reportImageList.size() >= 3)
            tv_add_image.setVisibility(View.GONE);
        Log.v(TAG, String.valueOf(reportImageList.size()));
        if (reportIssueAdapter != null) {
            recyclerView.setAdapter(reportIssueAdapter);
            reportIssueAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter gets the same list instance, so later adds and removes on
            // reportImageList appear once the adapter is notified.
            reportIssueAdapter = new ReportIssueAdapter(mActivity, this, reportImageList);
            recyclerView.setAdapter(reportIssueAdapter);
        }

        tv_add_image.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        // Storage read permission is needed to open the picked files by path; if it is not
        // granted, the request goes through RTPermissionHelper.
        int permissionRead = checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionRead != PackageManager.PERMISSION_GRANTED) {
            RTPermissionHelper helper = new RTPermissionHelper();
            helper.getPermissionAllowedForStorage((AppCompatActivity) mActivity);
        }

    }

    /**
     * Removes the image at position and notifies only that removal so the row animates out, then
     * shows the add button again below three images. An out-of-range position throws
     * IndexOutOfBoundsException, which is caught, leaving the list unchanged.
     */
    public void deleteItemList(int position) {
        try {
            reportImageList.remove(position);
            reportIssueAdapter.notifyItemRemoved(position);
            if (reportImageList.size() < 3) {
                tv_add_image.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed gallery pick with data is handled; a cancelled pick or any other
        // request code is ignored.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            recyclerView.setVisibility(View.VISIBLE);
            Uri selectedImage = data.getData();
            // The MediaStore DATA column gives a file-system path, which the upload later opens
            // through Uri.fromFile.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            // A picked item with no file path is dropped without being added to the list.
            if (picturePath == null) {
                cursor.close();
                return;
            }
            String pictureName = new File(picturePath).getName();
            ReportImageItem item = new ReportImageItem();
            item.setImageName(pictureName);
            item.setPicturePath(picturePath);
            // Unlike the startup item, no response text is set here before upload.
            reportImageList.add(item);
            reportIssueAdapter.notifyDataSetChanged();
            if (reportImageList.size() == 3) {
                tv_add_image.setVisibility(View.GONE);
            }
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_image:
                int permissionRead = checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionRead != PackageManager.PERMISSION_GRANTED) {
                    RTPermissionHelper helper = new RTPermissionHelper();
                    helper.getPermissionAllowedForStorage((AppCompatActivity) mActivity);
                } else {
                    // Opens the image picker; the chosen image returns in onActivityResult under
                    // RESULT_LOAD_IMAGE.
                    Intent i = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                }
                break;
            case R.id.tv_submit:
                try {
                    // The title is checked before the description, so only one alert shows at a
                    // time, and focus moves to the first empty field.
                    if (et_title.getText().toString().isEmpty()) {
                        et_title.requestFocus();
                        DialogFactory.getInstance().showAlertDialog(mActivity, "",
                                0, getResources().getString(R.string.error_report_basic),
                                getString(R.string.str_ok), false);
                    } else if (et_description.getText().toString().isEmpty()) {
                        et_description.requestFocus();
                        DialogFactory.getInstance().showAlertDialog(mActivity, "",
                                0, getResources().getString(R.string.error_report_description),
                                getString(R.string.str_ok), false);
                    } else {
                        Utils.hideSoftKeyboard(mActivity);
                        // With images, the list is snapshotted into the queue and the last image
                        // is uploaded first; the chain then submits on its own. With no images,
                        // the report is sent at once with an empty Images array.
                        if (reportImageList.size() > 0) {
                            reportImageItemsTemp.clear();
                            reportImageItemsTemp.addAll(reportImageList);
                            UploadImage(reportImageItemsTemp.get(reportImageItemsTemp.size() - 1).getPicturePath());
                        } else
                            submitBugReport(prepareJSON(et_title.getText().toString(), et_description.getText().toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * The report: title, description, who reports it and the blob names of the uploaded images.
     */
    private JsonObject prepareJSON(String strTitle, String strDescription) {
        // Each list item contributes its response text in list order, so an image that was never
        // uploaded sends its current response text rather than a blob name.
        JsonObject bugRequest = new JsonObject();
        bugRequest.addProperty("Title", strTitle);
        bugRequest.addProperty("Description", strDescription);
        bugRequest.addProperty("UserId", AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
        bugRequest.addProperty("UserName", AppSharedPreference.getPreferences(mActivity, "PrefVC_FirstName")
                + " " + AppSharedPreference.getPreferences(mActivity, "PrefVC_LastName"));
        JsonArray images = new JsonArray();
        for (ReportImageItem item : reportImageList) {
            images.add(item.getResponseText());
        }
        bugRequest.add("Images", images);
        return bugRequest;
    }

    // Uploads the pending images one by one from the end of the list, then submits the report.
    private void UploadImage(final String strPath) {
        // Connectivity is checked before anything is read or shown; when offline, an alert is
        // shown and the chain stops.
        if (NetworkFactory.getInstance().isNetworkAvailable(mActivity)) {
            Utils.showProgressBar(mActivity);
            try {
                // Takes the text after the last dot as the extension: "/a/photo.JPG" gives "JPG",
                // which is lowercased with the whole name below. A path with no dot gives the
                // whole path back.
                String ext = strPath.split("\\.")[strPath.split("\\.").length - 1];
                // Spaces are removed from the stored first and last name so they can sit inside the file name.
                final String userName = (AppSharedPreference.getPreferences(mActivity, "PrefVC_FirstName") + AppSharedPreference.getPreferences(mActivity, "PrefVC_LastName")).replaceAll(" ", "");
                final String device = "Android";
                final String strInitialText = "VideoCAPTURE";
                final String strSeperator = "_";
                long lngTimeStamp = System.currentTimeMillis();
                // Example: user name "ab" at 1700000000000 gives
                // "Android_VideoCAPTURE_Counselling_ab_1700000000000.jpg". The next line
                // lowercases it to "android_videocapture_counselling_ab_1700000000000.jpg".
                final String strFileName = device + strSeperator + strInitialText + strSeperator + "Counselling" + strSeperator + userName + strSeperator + lngTimeStamp + "." + ext;
                final String fileName = strFileName.toLowerCase();
                File file = new File(strPath);
                // The stream is opened on the calling thread, so a missing or unreadable file
                // fails in the outer catch before any thread starts; available() is passed as the
                // upload length.
                final InputStream imageStream = mActivity.getContentResolver().openInputStream(Uri.fromFile(file));
                final int imageLength = imageStream.available();
                // The Handler is bound to the calling thread's looper, so the posted runnables run
                // back on the main thread, where the lists and views may be touched.
                final Handler h = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocking upload; it runs on this worker thread so the UI stays
                            // responsive.
                            BlobManager.UploadImage(imageStream, imageLength, fileName);

                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On success, the queue's last item gets the blob name and is
                                    // written back to the same index in reportImageList, then
                                    // popped. With three images, uploads go to index 2, then 1,
                                    // then 0.
                                    if (reportImageItemsTemp.size() > 0) {
                                        ReportImageItem imageItem = reportImageItemsTemp.get(reportImageItemsTemp.size() - 1);
                                        imageItem.setResponseText(fileName);
                                        reportImageList.set(reportImageItemsTemp.size() - 1, imageItem);
                                        reportImageItemsTemp.remove(reportImageItemsTemp.size() - 1);
                                        // Removes a file in the app's files directory that has the
                                        // blob's name, if one exists.
                                        File file = new File(mActivity.getFilesDir().getAbsolutePath() + "/" + fileName);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        // The next upload starts from the main thread, and each
                                        // call shows the progress bar again.
                                        if (reportImageItemsTemp.size() > 0)
                                            UploadImage(reportImageItemsTemp.get(reportImageItemsTemp.size() - 1).getPicturePath());
                                    }
                                    // Reached once the last upload is done; the progress bar is
                                    // hidden and the report, now with every blob name, is
                                    // submitted.
                                    if (reportImageItemsTemp.size() == 0) {
                                        Utils.hideProgressBar(mActivity);
                                        submitBugReport(prepareJSON(et_title.getText().toString(), et_description.getText().toString()));
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // On an upload error the progress bar is hidden and a toast is shown,
                            // and the queue is not advanced.
                            final String strErrorMessage = e.getMessage();
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.hideProgressBar(mActivity);
                                    Toast.makeText(mActivity, strErrorMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            } catch (Exception e) {
                Utils.hideProgressBar(mActivity);
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Utils.hideProgressBar(mActivity);
            DialogFactory.getInstance().showAlertDialog(mActivity, "",
                    0, getString(R.string.internet_error),
                    getString(R.string.str_ok), false);
        }
    }

    /**
     * Posts the report with the API key and the stored authorization token; Retrofit's enqueue
     * delivers these callbacks on the Android main thread, so dialogs can be shown directly.
     */
    private void submitBugReport(JsonObject issueRequest) {
        if (NetworkFactory.getInstance().isNetworkAvailable(mActivity)) {
            Utils.showProgressBar(mActivity);
            NorroZaApp.getRestClient().getRestService().postAppIssues("YOUR_API_KEY", AppSharedPreference.getPreferences(mActivity, "PrefVC_AuthorizationToken"), issueRequest)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.body() != null) {
                                    String responseStr = response.body().string();
                                    if (responseStr != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(responseStr);
                                            // Only a status string of "202" counts as success; the
                                            // server's exceptionMessage is shown, and OK closes
                                            // this screen. A missing status field throws
                                            // JSONException and falls into the network-error
                                            // alert.
                                            if (jsonObject.getString("status").equals("202")) {
                                                DialogFactory.getInstance().showAlertDialog(mActivity, "",
                                                        0, jsonObject.optString("exceptionMessage"),
                                                        getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                finish();
                                                            }
                                                        }, "", false);
                                            } else {
                                                DialogFactory.getInstance().showAlertDialog(mActivity, "",
                                                        0, getString(R.string.network_error),
                                                        getString(R.string.str_ok), false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            DialogFactory.getInstance().showAlertDialog(mActivity, "",
                                                    0, getString(R.string.network_error),
                                                    getString(R.string.str_ok), false);
                                        }
                                    }
                                }
                                // Hidden after any parsed outcome; a null body hides the bar
                                // without showing any message.
                                Utils.hideProgressBar(mActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Utils.hideProgressBar(mActivity);
                            DialogFactory.getInstance().showAlertDialog(mActivity, "",
                                    0, getString(R.string.network_error),
                                    getString(R.string.str_ok), false);
                        }
                    });
        } else {
            Utils.hideProgressBar(mActivity);
            DialogFactory.getInstance().showAlertDialog(mActivity, "",
                    0, getString(R.string.internet_error),
                    getString(R.string.str_ok), false);
        }
    }
}
