/*
 * Runs a camera recording screen inside the dashboard's pager. It obtains camera, microphone and
 * storage permissions, opens a preview on the front or back camera, records MP4 video with
 * MediaRecorder, and saves each finished clip with its bookmarks to a local database before
 * queuing background upload work. The record button goes through requestAppPermissions, which
 * calls onPermissionsGranted once all three permissions are granted, and that toggles between
 * prepareMediaRecorder plus start and stopRecording. While recording, a Handler runnable updates
 * the elapsed-time label and checks free space, and bookmark taps add entries to parallel lists
 * that stopRecording hands to saveDataInformation before clearing them. While idle, an
 * accelerometer listener re-lays out and rotates the controls, and the angle it leaves in
 * orientationAngle picks the recorder's orientation hint; local broadcasts cancel a recording
 * without saving it and carry the pending-upload count for the badge.
 */
package com.norroza.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.norroza.NorroZaApp;
import com.norroza.DashboardActivity;
import com.norroza.R;
import com.norroza.camera.CameraView;
import com.norroza.customviews.CustomTextView;
import com.norroza.database.Video_Database;
import com.norroza.service.MyService;
import com.norroza.utils.AppSharedPreference;
import com.norroza.utils.DialogFactory;
import com.norroza.utils.Globals;
import com.norroza.utils.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecordingFragment extends BaseFragment {
    /**
     * Request code used by every permission request in this class; onRequestPermissionsResult acts
     * only on results that carry this code.
     */
    private static final int REQUEST_PERMISSIONS = 20;
    private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;
    private final String TAG = "RecordingFragment";
    @BindView(R.id.cameraView)
    public CameraView cameraView;
    @BindView(R.id.iv_recording)
    ImageView iv_recording;
    @BindView(R.id.main_layout1)
    FrameLayout main_layout1;
    @BindView(R.id.main_layout11)
    FrameLayout main_layout11;
    @BindView(R.id.main_layout2)
    FrameLayout main_layout2;
    @BindView(R.id.fl_bookmark)
    FrameLayout fl_bookmark;
    @BindView(R.id.fl_toast)
    FrameLayout fl_toast;
    @BindView(R.id.tv_bookmark)
    CustomTextView tv_bookmark;
    @BindView(R.id.tv_recordingTime)
    CustomTextView tv_recordingTime;
    @BindView(R.id.iv_flash)
    ImageView iv_flash;
    @BindView(R.id.iv_video_library)
    ImageView iv_video_library;
    @BindView(R.id.iv_rotation)
    ImageView iv_rotation;
    @BindView(R.id.iv_settings)
    ImageView iv_settings;
    @BindView(R.id.rl_root)
    RelativeLayout rl_root;
    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.ll_top)
    LinearLayout ll_top;
    /**
     * Static, so the chosen facing is shared by every instance of this fragment in the process and
     * outlives a recreated fragment; getFacing turns it into the camera facing that openCameraView
     * opens.
     */
    public static boolean frontFacing;
    Camera.PictureCallback rawCallback;
    Camera.ShutterCallback shutterCallback;
    Camera.PictureCallback jpegCallback;
    boolean hasFlash;

    /**
     * Set true only after mediaRecorder.start succeeds inside onClickCapture's UI runnable, and
     * set back to false by stopRecording or the terminate receiver. onClickCapture reads it to
     * choose between starting and stopping, and the sensor listener ignores tilts while it is
     * true, so the layout and orientationAngle stay fixed for the whole clip.
     */
    public boolean recording = false;
    /**
     * Set on every terminate broadcast, whether or not a recording was running, and cleared only
     * when the next recording starts.
     */
    public boolean recordingTerminated = false;
    /**
     * Replaced with a fresh instance by each prepareMediaRecorder call and set to null by
     * releaseMediaRecorder, so it is null between a stop and the next prepare.
     */
    MediaRecorder mediaRecorder;
    /**
     * time is the base name of the clip being recorded, built in prepareMediaRecorder and saved by
     * saveDataInformation; duration holds the timer label text captured when a bookmark is taken
     * or a recording ends, in hh:mm:ss form such as 00:01:23.
     */
    String time, duration;
    /**
     * neverAskAgain is set by onRequestPermissionsResult when a denial came with don't-ask-again,
     * and nothing in this class clears it, so from then on the permission messages show
     * neverAskAgainMessage and the snackbar's GRANT opens app settings. settingPopup marks that
     * app settings were opened, so onResume re-checks permissions on return.
     */
    boolean cameraFront = false, receiver_registered, neverAskAgain, settingPopup, isFabOpen = true;
    /**
     * startTime is the uptime when mediaRecorder.start ran; the timer adds the elapsed uptime to
     * timeSwapBuff, which is reset to zero at each stop, to get updatedTime.
     */
    long timeInMilliseconds = 0L, timeSwapBuff = 0L, updatedTime = 0L, startTime = 0L;
    /**
     * Only removeCallbacks on this handler stops the timer, because updateTimerThread re-posts
     * itself on every run.
     */
    Handler customHandler = new Handler();
    float free_space;
    Camera mCamera;
    /**
     * Time of day the current recording started and the absolute path of its output file;
     * saveDataInformation writes both to the clip's database row.
     */
    String formattedTime, path_v;
    Double l_space;
    private Activity mActivity;
    private int mOrientation = -1;
    private OrientationEventListener mOrientationEventListener;
    /**
     * flash_mode only records the button state. prepareMediaRecorder switches the torch on or off
     * from it, so a change applies from the next recording on.
     */
    boolean doubleBackToExitPressedOnce = false, flash_mode = false;
    LocalBroadcastManager mLocalBroadcastManager;
    /**
     * orientationAngle is 0, 90 or 270 as left by portrait, leftRotation and rightRotation, and it
     * picks the orientation hint in prepareMediaRecorder. The dp_ fields are pixel sizes read once
     * in onFragmentReady and used by the layout methods for margins, padding and sizes.
     */
    int orientationAngle = 0, dp_3, dp_5, dp_8, dp_10, dp_30, dp_40, dp_45, dp_15, dp_35, dp_80, dp_210;
    /**
     * Text naming the permissions refused with don't-ask-again, built in
     * onRequestPermissionsResult, for example Application require Microphone & Storage permission.
     */
    String neverAskAgainMessage = "";
    /**
     * Local store for clips and bookmarks; init or onFragmentReady creates it, whichever runs
     * first.
     */
    Video_Database video_database;
    DateFormat formattedDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss", Locale.getDefault());
    String CameraPermission = android.Manifest.permission.CAMERA;
    String MicPermission = android.Manifest.permission.RECORD_AUDIO;
    String StoragePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    String CameraPermissionMessage = "Please 'Allow' this permission request, Because app will use this permission to access Camera, Mic and Storage details, If you 'Deny' this permission request, you will not able to use this feature of application.";
    /**
     * Pending-upload badge view, inflated once in onFragmentReady and moved into main_layout11 by
     * showBadge; the rotation methods also reposition and rotate it.
     */
    View badge;
    /**
     * Parallel bookmark lists for the current recording: entry i of each list belongs to the same
     * bookmark, added together by setBookmarkdata and read by index in saveDataInformation.
     */
    ArrayList<String> array_bookmark_img_path = new ArrayList<>();
    ArrayList<String> array_bookmark_duration = new ArrayList<>();
    ArrayList<String> array_bookmark_description = new ArrayList<>();
    ArrayList<String> array_bookmark_time = new ArrayList<>();

    /**
     * Updates the recording timer and warns when device memory is low
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            // The free-space check runs on every tick, before the time text is built. It takes the
            // data partition's free bytes, has formatSize convert them to MiB text, and parses
            // that text back into a Double.
            free_space = Environment.getDataDirectory().getFreeSpace();
            String freeSpace = formatSize(free_space);
            l_space = Double.parseDouble(freeSpace);
            // The 200 is compared with formatSize's number, which is MiB. The warning appears
            // below 200 MiB and repeats on every tick while that holds.
            if (l_space < 200) {
                Toast.makeText(mActivity, "Device memory is low", Toast.LENGTH_SHORT).show();
            }
            // Elapsed time since startTime on the uptime clock, which does not jump when the wall
            // clock is changed.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            // Each field is the remainder below the next unit. For updatedTime 3,725,000 ms: hours
            // is 1; minutes is 62 minus 60, so 2; seconds is 3725 minus 3720, so 5. The label
            // reads 01:02:05.
            String recordTime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(updatedTime),
                    TimeUnit.MILLISECONDS.toMinutes(updatedTime)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)),
                    TimeUnit.MILLISECONDS.toSeconds(updatedTime)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)));
            // Each tick schedules another synthetic tap on the preview one second later through
            // obtainFocus.
            obtainFocus();
            tv_recordingTime.setText("" + recordTime);
            // Re-posts itself with no delay, so it runs again as soon as the handler's queue is
            // free, until stopRecording or the terminate receiver removes it.
            customHandler.postDelayed(this, 0);
        }
    };

    /**
     * Fragments need a public constructor with no arguments so the framework can recreate them;
     * both newInstance methods build through it.
     */
    public RecordingFragment() {
    }

    public static RecordingFragment newInstance() {
        return new RecordingFragment();
    }

    public static RecordingFragment newInstance(Bundle args) {
        RecordingFragment fragment = new RecordingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_recording;
    }

    @Override
    public void onFragmentReady() {

        // Kept for every later callback, including the delayed runnables and broadcast receivers,
        // which read this field instead of calling getActivity again.
        mActivity = getActivity();
        // Tablets read a different dimension resource for each dp_ field, so every margin and size
        // in the rotation and badge methods follows the device type.
        if (NorroZaApp.getInstance().isTablet) {
            dp_3 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_1);
            dp_5 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_3);
            dp_8 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_4);
            dp_10 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_5);
            dp_15 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_10);
            dp_30 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_17);
            dp_35 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_20);
            dp_40 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_25);
            dp_45 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_25);
            dp_80 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_50);
            dp_210 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_110);
        } else {
            dp_3 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_3);
            dp_5 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_5);
            dp_8 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_8);
            dp_10 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_10);
            dp_15 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_15);
            dp_30 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_30);
            dp_35 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_35);
            dp_40 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_40);
            dp_45 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_45);
            dp_80 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_80);
            dp_210 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_210);
        }

        boolean isPermissionAllowed = isPermissionAllowed(CameraPermission);
        // Flash and camera switch stay unclickable until accessCameraMethod runs, and that needs
        // the camera permission.
        iv_flash.setClickable(false);
        iv_rotation.setClickable(false);
        // With the camera granted, the camera opens now. If the camera was refused before but can
        // still be asked for, the explanation dialog is shown. Otherwise the system request for
        // all three permissions is made.
        if (isPermissionAllowed) {
            accessCameraMethod();
        } else if (checkRequestStatus(CameraPermission)) {
            showPermissionImportanceMessage(CameraPermissionMessage);
        } else {
            checkPermissions();
        }
        // Half a second later, if the camera is granted but the microphone is not, microphone and
        // storage are asked for together. requestAppPermissions shows a GRANT snackbar first when
        // either has a rationale to show. The order, microphone then storage, is the one
        // onRequestPermissionsResult expects in its two-result case.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                if (ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(mActivity,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestAppPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                R.string.runtime_permissions_txt,
                                REQUEST_PERMISSIONS);
                    }
                }
            }
        }, 500);

        // Inflated against main_layout1 without attaching, so its layout params are
        // FrameLayout.LayoutParams. The rotation methods and showPendingUpload cast them to that
        // type, and showBadge attaches the view to main_layout11.
        badge = LayoutInflater.from(mActivity).inflate(R.layout.notification_badge, main_layout1, false);
        // When the camera permission was already granted, init has just created the database, so
        // this branch runs only while the camera is still blocked.
        if (video_database == null)
            video_database = new Video_Database(mActivity, "simulation.db", null, 1);
        //showing count of pending upload
        int count = video_database.getPending(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
        // Shows the badge with the stored user's pending-upload count when it is above zero, and
        // hides it otherwise.
        showPendingUpload(count);
    }

    private void accessCameraMethod() {

        // The order matters: callresume opens the back camera and the preview, then init builds
        // the callbacks, the first MediaRecorder and the accelerometer listener that drives the
        // rotation methods.
        iv_flash.setClickable(true);
        iv_rotation.setClickable(true);
        callresume();
        init();
    }

    /**
     * Check Permissions and request for permissions
     */
    private void checkPermissions() {
        // Runs only while the camera is missing. The request always lists camera, microphone and
        // storage in that order, and onRequestPermissionsResult's three-result case and its index
        // math rely on that order.
        if (ContextCompat.checkSelfPermission(mActivity,
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS);
        }
    }

    /**
     * Show permission required dialog
     *
     * @param message message to show
     */
    private void showPermissionImportanceMessage(final String message) {

        // Names only the permissions whose rationale flag is true, that is, ones refused before
        // that can still be asked for. With camera and storage flagged the text becomes
        // Application require Camera & Storage permission; with all three it becomes Application
        // require Camera , Microphone & Storage permission.
        String permissions_que = "";
        if (checkRequestStatus(CameraPermission))
            permissions_que = "Camera";
        if (checkRequestStatus(MicPermission)) {
            permissions_que += permissions_que.length() > 0 ? " , Microphone" : "Microphone";
        }
        if (checkRequestStatus(StoragePermission)) {
            permissions_que += permissions_que.length() > 0 ? " & Storage" : "Storage";
        }

        permissions_que = "Application require " + permissions_que + " permission.";
        // The grant button repeats checkPermissions, which asks again only if the camera is still
        // missing. Cancel falls back to the indefinite snackbar from showPermissionMessage.
        DialogFactory.getInstance().showAlertDialog(mActivity,
                "Permission Required",
                0,
                permissions_que,
                getString(R.string.grant_permission),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermissions();
                    }
                },
                getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        showPermissionMessage();
                    }
                }, false);
    }

    /**
     * Show permission message if permission are not allowed
     */
    private void showPermissionMessage() {

        String permissions_que = "";
        if (checkRequestStatus(CameraPermission))
            permissions_que = "Camera";
        if (checkRequestStatus(MicPermission)) {
            permissions_que += permissions_que.length() > 0 ? " , Microphone" : "Microphone";
        }
        if (checkRequestStatus(StoragePermission)) {
            permissions_que += permissions_que.length() > 0 ? " & Storage" : "Storage";
        }
        permissions_que = "Application require " + permissions_que + " permission.";
        // After a don't-ask-again refusal, the message is neverAskAgainMessage, which names the
        // refused permissions, in place of the rationale list.
        String message = neverAskAgain ? neverAskAgainMessage : permissions_que;
        // The snackbar appears only while at least one of the three permissions is missing, and it
        // stays until it is dismissed or its action runs.
        if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
        ) {
            Snackbar snackbar = Snackbar.make(rl_root, message,
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(
                    "GRANT", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A don't-ask-again refusal cannot be asked for again, so GRANT opens
                            // this app's details screen in system settings and sets settingPopup
                            // so onResume re-checks on return; otherwise GRANT asks for all three
                            // permissions again.
                            if (neverAskAgain) {
                                settingPopup = true;
                                Intent intent = new Intent();
                                intent.setAction(
                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                                startActivity(intent);
                            } else {
                                requestPermissions(new String[]{android.Manifest.permission.CAMERA,
                                                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_PERMISSIONS);
                            }
                        }
                    });
            snackbar.show();
        }
    }

    /**
     * Show settings popup to grant permission and go in settings
     */
    private void showSettingsPopup() {

        // Unlike the snackbar, this popup is always shown. Its settings button opens the app
        // details screen with settingPopup set, and its cancel button falls back to the snackbar,
        // which appears only if something is still missing.
        String permissions_que = "";
        DialogFactory dialogFactory = DialogFactory.getInstance();
        if (checkRequestStatus(CameraPermission))
            permissions_que = "Camera";
        if (checkRequestStatus(MicPermission)) {
            permissions_que += permissions_que.length() > 0 ? " , Microphone" : "Microphone";
        }
        if (checkRequestStatus(StoragePermission)) {
            permissions_que += permissions_que.length() > 0 ? " & Storage" : "Storage";
        }
        permissions_que = "Application require " + permissions_que + " permission.";
        String message = neverAskAgain ? neverAskAgainMessage : permissions_que;
        dialogFactory.showAlertDialog(mActivity, "Permission Required", 0, message,
                getString(R.string.app_settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        settingPopup = true;
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                        startActivity(intent);
                    }
                }, getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        showPermissionMessage();
                    }
                }, false);
    }

    /**
     * Return if permission has been denied
     *
     * @param permission Check if permission can be requested
     * @return value of permission, true if denied else false (i.e. never ask again)
     */
    private boolean checkRequestStatus(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
    }

    /**
     * Return if given permission is allowed
     *
     * @param permission permission to be checked
     * @return boolean value of permission
     */
    private boolean isPermissionAllowed(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request permission if not allowed
     *
     * @param permissions - permission to be requested
     * @param msg         - message string
     * @param requestCode - request code to check permission status
     */
    public void requestAppPermissions(final String[] permissions, int msg, final int requestCode) {
        // Builds the same rationale text as the dialogs; it is used only if the snackbar below is
        // shown.
        String permissions_que = "";
        if (checkRequestStatus(CameraPermission))
            permissions_que = "Camera";
        if (checkRequestStatus(MicPermission)) {
            permissions_que += permissions_que.length() > 0 ? " , Microphone" : "Microphone";
        }
        if (checkRequestStatus(StoragePermission)) {
            permissions_que += permissions_que.length() > 0 ? " & Storage" : "Storage";
        }
        permissions_que = "Application require " + permissions_que + " permission.";
        // Sums the check results. PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum
        // stays 0 only when every listed permission is granted; two missing out of three gives -2.
        int checkSelfPermission = PackageManager.PERMISSION_GRANTED;
        boolean shouldRequestAfter = false;
        for (String permission : permissions) {
            checkSelfPermission += ContextCompat.checkSelfPermission(mActivity,
                    permission);

            // Once any listed permission has a rationale to show, the flag stays true for the rest
            // of the loop.
            if (shouldRequestAfter || ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission))
                shouldRequestAfter = true;
        }

        // If something is missing and has a rationale, a GRANT snackbar makes the request; if
        // something is missing without one, the request is made at once. If everything is granted,
        // onPermissionsGranted runs, which is how a record tap starts or stops recording.
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            if (shouldRequestAfter) {
                Snackbar snackbar = Snackbar.make(rl_root, permissions_que,
                        Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(
                        "GRANT", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions(permissions, requestCode);
                            }
                        });
                snackbar.show();
            } else {
                requestPermissions(permissions, requestCode);
            }
        } else {
            onPermissionsGranted();
        }
    }

    private boolean hasCamera(Context mActivity) {
        // FEATURE_CAMERA_ANY is true for a front, back or external camera. The parameter shadows
        // the mActivity field.
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private void init() {
        cameraView.setUseOrientationListener(false);
        // Replaces any database instance made earlier with a new one on the same file.
        video_database = new Video_Database(mActivity, "simulation.db",
                null, 1);

        rawCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                Log.d("Log", "onPictureTaken - raw");
            }
        };

        shutterCallback = new Camera.ShutterCallback() {
            public void onShutter() {
                Log.i("Log", "onShutter'd");
            }
        };

        jpegCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    String file_name = System.currentTimeMillis() + "";
                    FileOutputStream outStream = null;
                    outStream = new FileOutputStream(Globals.getInstance(mActivity).videoDirPath + File.separator + file_name + "bookmark.jpg");
                    outStream.write(data);
                    outStream.close();
                    Log.d("Log", "onPictureTaken - wrote bytes: " + data.length);
                    String image_path = Globals.getInstance(mActivity).videoDirPath + File.separator + file_name + "bookmark.jpg";
                    Log.i("path", "" + image_path);
                    duration = tv_recordingTime.getText().toString();
                    setBookmarkdata(image_path, duration, file_name);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("Log", "onPictureTaken - jpeg");
            }
        };

        // Do we have a camera?
        if (!hasCamera(mActivity)) {
            Toast.makeText(mActivity, "Sorry, your phone does not have a camera!",
                    Toast.LENGTH_LONG).show();
        }
        // Check for a front facing camera
        int cameraId = findFrontFacingCamera();
        // With no front camera, the switch button is hidden, since chooseCamera would have nothing
        // to switch to from the back camera.
        if (cameraId < 0) {
            Toast.makeText(mActivity, "No front facing camera found.",
                    Toast.LENGTH_LONG).show();
            iv_rotation.setVisibility(View.GONE);
        }
        // A first recorder only; prepareMediaRecorder releases it and creates a new one before
        // every recording.
        mediaRecorder = new MediaRecorder();

        // Upload work is queued only when the service is not already running, no upload is in
        // progress, and the Wi-Fi or cellular preference equals on, compared ignoring case.
        if (!Utils.isMyServiceRunning(MyService.class, mActivity)) {
            if (!NorroZaApp.getInstance().upload_in_progress) {
                if (AppSharedPreference.getPreferences(mActivity, "PrefVC_Wifi_Status").equalsIgnoreCase("on")
                        || AppSharedPreference.getPreferences(mActivity, "PrefVC_Cellular_Status").equalsIgnoreCase("on")) {
                    MyService.enqueueWork(mActivity, new Intent(mActivity, MyService.class));
                }
            }
        }
        // The listener is registered each time init runs and removed in onDestroyView; its events
        // reach the rotation methods below.
        SensorManager manager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        manager.registerListener(mEventListener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Sensor event listener
     */
    private SensorEventListener mEventListener = new SensorEventListener() {
        int orientation = -1;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Tilt zones come from the accelerometer's x and y readings in m/s². x at least 9.0
            // with y above -1.9 means gravity lies mostly along positive x, so the controls turn
            // to 90 degrees. Readings between the zones, and any reading while recording, leave
            // the layout as it is.
            if (event.values[0] >= 9.0 && event.values[1] >= -1.9) {
                if (!recording)
                    leftRotation();
            } else if (event.values[0] >= -8.57 && event.values[1] <= -9.8) {
                if (!recording)
                    upsideDown();
            } else if (event.values[0] <= -9.8 && event.values[1] >= -1.9) {
                // x at or below -9.8 with y above -1.9 puts gravity along negative x, the mirror
                // case, which rightRotation handles.
                if (!recording) {
                    rightRotation();
                    orientation = 2;
                }
            } else if (event.values[0] <= 0 && event.values[1] >= 9) {
                // x at most 0 with y at least 9 means the device stands upright, which restores
                // the portrait layout.
                if (!recording)
                    portrait();
            }
        }
    };

    private void upsideDown() {
    }

    private void leftRotation() {

        // The preview container is right-aligned and centered with a dp_3 right margin. Each of
        // these views gets new layout params built from scratch, so rules set in the XML for them
        // are replaced.
        final RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainParams.setMargins(0, 0, dp_3, 0);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        main_layout2.setLayoutParams(mainParams);
        main_layout2.invalidate();

        // The bookmark box is pinned to the left edge, vertically centered, and shifted left by a
        // negative dp_40 margin; it is rotated with the other controls below.
        RelativeLayout.LayoutParams bookmarkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp_35);
        bookmarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bookmarkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bookmarkParams.setMargins(-dp_40, 0, 0, 0);
        fl_bookmark.setLayoutParams(bookmarkParams);
        fl_bookmark.invalidate();

        RelativeLayout.LayoutParams toastParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp_30);
        toastParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        toastParams.addRule(RelativeLayout.CENTER_VERTICAL);
        toastParams.setMargins(dp_15, 0, 0, 0);
        fl_toast.setLayoutParams(toastParams);
        fl_toast.invalidate();

        // The bottom bar keeps the same bottom-aligned, dp_80-high params in all three layouts.
        final RelativeLayout.LayoutParams mainParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dp_80);
        mainParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        main_layout1.setLayoutParams(mainParams1);
        main_layout1.invalidate();

        // The top bar becomes a vertical strip dp_45 wide and dp_210 tall with the rounded
        // background, in place of the full-width row used in portrait.
        final FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(dp_45, dp_210);
        ll_top.setOrientation(LinearLayout.VERTICAL);
        ll_top.setBackground(mActivity.getResources().getDrawable(R.drawable.round_bg));
        ll_top.setLayoutParams(topParams);
        ll_top.invalidate();

        // These views keep their params from the XML and only have margins changed. The casts
        // require the timer, flash and rotation views to sit directly in a LinearLayout, and the
        // library and settings icons in a FrameLayout.
        final LinearLayout.LayoutParams timerParams = (LinearLayout.LayoutParams) tv_recordingTime.getLayoutParams();
        tv_recordingTime.setGravity(Gravity.CENTER);
        timerParams.setMargins(-dp_15, 0, -dp_15, 0);
        tv_recordingTime.setLayoutParams(timerParams);
        tv_recordingTime.invalidate();

        final LinearLayout.LayoutParams flashParams = (LinearLayout.LayoutParams) iv_flash.getLayoutParams();
        iv_flash.setPadding(dp_10, dp_5, 0, dp_5);
        flashParams.setMargins(-dp_5, 0, -dp_5, 0);
        iv_flash.setLayoutParams(flashParams);
        iv_flash.invalidate();

        final LinearLayout.LayoutParams rotationParams = (LinearLayout.LayoutParams) iv_rotation.getLayoutParams();
        iv_rotation.setPadding(0, dp_5, dp_10, dp_5);
        rotationParams.setMargins(-dp_5, 0, -dp_5, 0);
        iv_rotation.setLayoutParams(rotationParams);
        iv_rotation.invalidate();

        final FrameLayout.LayoutParams libraryParams = (FrameLayout.LayoutParams) iv_video_library.getLayoutParams();
        iv_video_library.setPadding(dp_10, dp_5, 0, dp_5);
        libraryParams.setMargins(dp_10, 0, dp_5, dp_5);
        iv_video_library.setLayoutParams(libraryParams);
        iv_video_library.invalidate();

        final FrameLayout.LayoutParams settingsParams = (FrameLayout.LayoutParams) iv_settings.getLayoutParams();
        iv_settings.setPadding(0, dp_5, dp_10, dp_5);
        settingsParams.setMargins(dp_5, 0, dp_10, -dp_8);
        iv_settings.setLayoutParams(settingsParams);
        iv_settings.invalidate();

        // The cast holds because badge was inflated against the FrameLayout main_layout1.
        final FrameLayout.LayoutParams badgeParams = (FrameLayout.LayoutParams) badge.getLayoutParams();
        badge.setPadding(dp_10, dp_5, 0, dp_5);
        badgeParams.setMargins(dp_10, 0, 0, dp_10);
        badge.setForegroundGravity(Gravity.TOP);
        badge.setLayoutParams(badgeParams);
        badge.invalidate();

        // Each control and the badge turn to 90 degrees over 50 ms. The rotation is absolute, so
        // repeating the call leaves them where they are.
        fl_bookmark.animate().rotation(90).setDuration(50).start();
        fl_toast.animate().rotation(90).setDuration(50).start();
        iv_flash.animate().rotation(90).setDuration(50).start();
        iv_rotation.animate().rotation(90).setDuration(50).start();
        iv_settings.animate().rotation(90).setDuration(50).start();
        iv_close.animate().rotation(90).setDuration(50).start();
        iv_video_library.animate().rotation(90).setDuration(50).start();
        tv_recordingTime.animate().rotation(90).setDuration(50).start();
        badge.animate().rotation(90).setDuration(50).start();
        // Read by prepareMediaRecorder: 90 gives an orientation hint of 0 for either camera.
        orientationAngle = 90;
    }

    private void rightRotation() {
        // Mirror of leftRotation: the preview container spans the width and sits left-aligned, and
        // the bookmark and toast boxes move to the right edge.
        final RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mainParams.setMargins(dp_3, 0, 0, 0);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        main_layout2.setLayoutParams(mainParams);
        main_layout2.invalidate();

        RelativeLayout.LayoutParams bookmarkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp_35);
        bookmarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bookmarkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bookmarkParams.setMargins(0, 0, -dp_40, 0);
        fl_bookmark.setLayoutParams(bookmarkParams);
        fl_bookmark.invalidate();

        RelativeLayout.LayoutParams toastParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp_30);
        toastParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toastParams.addRule(RelativeLayout.CENTER_VERTICAL);
        toastParams.setMargins(0, 0, dp_15, 0);
        fl_toast.setLayoutParams(toastParams);
        fl_toast.invalidate();

        final LinearLayout.LayoutParams timerParams = (LinearLayout.LayoutParams) tv_recordingTime.getLayoutParams();
        tv_recordingTime.setGravity(Gravity.CENTER);
        timerParams.setMargins(-dp_15, 0, -dp_15, 0);
        tv_recordingTime.setLayoutParams(timerParams);
        tv_recordingTime.invalidate();

        final RelativeLayout.LayoutParams mainParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dp_80);
        mainParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        main_layout1.setLayoutParams(mainParams1);
        main_layout1.invalidate();

        final FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(dp_45, dp_210);
        ll_top.setOrientation(LinearLayout.VERTICAL);
        ll_top.setBackground(mActivity.getResources().getDrawable(R.drawable.round_bg));
        ll_top.setLayoutParams(topParams);
        ll_top.invalidate();

        final LinearLayout.LayoutParams rotationParams = (LinearLayout.LayoutParams) iv_rotation.getLayoutParams();
        iv_rotation.setPadding(dp_10, dp_5, 0, dp_5);
        rotationParams.setMargins(-dp_5, 0, -dp_5, 0);
        iv_rotation.setLayoutParams(rotationParams);
        iv_rotation.invalidate();

        final LinearLayout.LayoutParams flashParams = (LinearLayout.LayoutParams) iv_flash.getLayoutParams();
        iv_flash.setPadding(0, dp_5, dp_10, dp_5);
        flashParams.setMargins(-dp_5, 0, -dp_5, 0);
        iv_flash.setLayoutParams(flashParams);
        iv_flash.invalidate();

        final FrameLayout.LayoutParams libraryParams = (FrameLayout.LayoutParams) iv_video_library.getLayoutParams();
        iv_video_library.setPadding(dp_10, dp_5, 0, dp_5);
        libraryParams.setMargins(dp_10, 0, dp_5, -dp_5);
        iv_video_library.setLayoutParams(libraryParams);
        iv_video_library.invalidate();

        final FrameLayout.LayoutParams settingsParams = (FrameLayout.LayoutParams) iv_settings.getLayoutParams();
        iv_settings.setPadding(0, dp_5, dp_10, dp_5);
        settingsParams.setMargins(dp_5, 0, dp_10, dp_5);
        iv_settings.setLayoutParams(settingsParams);
        iv_settings.invalidate();

        final FrameLayout.LayoutParams badgeParams = (FrameLayout.LayoutParams) badge.getLayoutParams();
        badge.setPadding(dp_10, dp_5, 0, dp_5);
        // Tablets use a different bottom margin for the badge than phones here.
        if (NorroZaApp.getInstance().isTablet)
            badgeParams.setMargins(0, 0, 0, -dp_5);
        else
            badgeParams.setMargins(dp_10, 0, dp_5, -dp_3);
        badge.setLayoutParams(badgeParams);
        badge.invalidate();

        fl_bookmark.animate().rotation(-90).setDuration(50).start();
        fl_toast.animate().rotation(-90).setDuration(50).start();
        iv_flash.animate().rotation(-90).setDuration(50).start();
        iv_rotation.animate().rotation(-90).setDuration(50).start();
        iv_settings.animate().rotation(-90).setDuration(50).start();
        iv_close.animate().rotation(-90).setDuration(50).start();
        iv_video_library.animate().rotation(-90).setDuration(50).start();
        tv_recordingTime.animate().rotation(-90).setDuration(50).start();
        badge.animate().rotation(-90).setDuration(50).start();
        // Stored as 270 rather than -90 because prepareMediaRecorder's switch matches 270, which
        // gives an orientation hint of 180 for either camera.
        orientationAngle = 270;
    }

    private void portrait() {
        // Portrait restores full-size params for the preview container, and the views below are
        // chained vertically instead of pinned to an edge.
        final RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mainParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        main_layout2.setLayoutParams(mainParams);
        main_layout2.invalidate();

        RelativeLayout.LayoutParams bookmarkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp_35);
        bookmarkParams.setMargins(0, 0, 0, dp_10);
        // The bookmark box sits just above the bottom bar, and the toast box just above the
        // bookmark box, so these rules need both ids inside the same RelativeLayout.
        bookmarkParams.addRule(RelativeLayout.ABOVE, R.id.main_layout1);
        bookmarkParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fl_bookmark.setLayoutParams(bookmarkParams);
        fl_bookmark.invalidate();

        RelativeLayout.LayoutParams toastParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp_30);
        toastParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        toastParams.addRule(RelativeLayout.ABOVE, R.id.fl_bookmark);
        toastParams.setMargins(0, 0, 0, dp_10);
        fl_toast.setLayoutParams(toastParams);
        fl_toast.invalidate();

        final RelativeLayout.LayoutParams mainParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dp_80);
        mainParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        main_layout1.setLayoutParams(mainParams1);
        main_layout1.invalidate();

        // The top bar returns to a full-width horizontal row dp_45 high, with a flat color
        // background in place of the rounded drawable.
        final FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dp_45);
        ll_top.setOrientation(LinearLayout.HORIZONTAL);
        ll_top.setBackgroundColor(mActivity.getResources().getColor(R.color.light_black_hover));
        ll_top.setLayoutParams(topParams);
        ll_top.invalidate();

        final LinearLayout.LayoutParams flashParams = (LinearLayout.LayoutParams) iv_flash.getLayoutParams();
        iv_flash.setPadding(dp_10, dp_5, 0, dp_5);
        flashParams.setMargins(0, 0, 0, 0);
        iv_flash.setLayoutParams(flashParams);
        iv_flash.invalidate();

        final LinearLayout.LayoutParams rotationParams = (LinearLayout.LayoutParams) iv_rotation.getLayoutParams();
        iv_rotation.setPadding(0, dp_5, dp_10, dp_5);
        rotationParams.setMargins(0, 0, 0, 0);
        iv_rotation.setLayoutParams(rotationParams);
        iv_rotation.invalidate();

        final FrameLayout.LayoutParams libraryParams = (FrameLayout.LayoutParams) iv_video_library.getLayoutParams();
        iv_video_library.setPadding(dp_10, 0, 0, 0);
        libraryParams.setMargins(dp_5, 0, 0, 0);
        iv_video_library.setLayoutParams(libraryParams);
        iv_video_library.invalidate();

        final FrameLayout.LayoutParams settingsParams = (FrameLayout.LayoutParams) iv_settings.getLayoutParams();
        iv_settings.setPadding(0, 0, dp_10, 0);
        settingsParams.setMargins(0, 0, dp_5, 0);
        iv_settings.setLayoutParams(settingsParams);
        iv_settings.invalidate();

        final FrameLayout.LayoutParams badgeParams = (FrameLayout.LayoutParams) badge.getLayoutParams();
        badge.setPadding(dp_10, 0, 0, 0);
        // These are the same badge margins that showPendingUpload uses, so a count update and a
        // return to portrait place the badge alike.
        if (NorroZaApp.getInstance().isTablet)
            badgeParams.setMargins(dp_3, dp_3, 0, 0);
        else
            badgeParams.setMargins(dp_5, dp_8, 0, 0);
        badge.setLayoutParams(badgeParams);
        badge.invalidate();

        fl_bookmark.animate().rotation(0).setDuration(50).start();
        fl_toast.animate().rotation(0).setDuration(50).start();
        iv_flash.animate().rotation(0).setDuration(50).start();
        iv_rotation.animate().rotation(0).setDuration(50).start();
        iv_settings.animate().rotation(0).setDuration(50).start();
        iv_close.animate().rotation(0).setDuration(50).start();
        iv_video_library.animate().rotation(0).setDuration(50).start();
        tv_recordingTime.animate().rotation(0).setDuration(50).start();
        badge.animate().rotation(0).setDuration(50).start();
        // 0 gives an orientation hint of 90 for the back camera and 270 for the front one.
        orientationAngle = 0;
    }

    public void closeCameraView() {
        cameraView.close();
    }

    private void invertCamera() {
        frontFacing = !frontFacing;
        closeCameraView();
        openCameraView();
    }

    private int findFrontFacingCamera() {
        // Returns the index of the first front camera, or -1 if there is none. With the back
        // camera at 0 and the front at 1, the loop stops at 1.
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private int findBackFacingCamera() {
        // Same search for the first back camera; callresume passes its result straight to
        // Camera.open.
        int cameraId = -1;
        //Search for the back facing camera
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    public String formatSize(float size) {

        // The number is always MiB, so a fraction below 1 MiB. For example, 157,286,400 bytes
        // becomes 150.0, 524,288 bytes becomes 0.5 and 68,719,476,736 bytes becomes 65536.0.
        size /= 1024 * 1024;

        return Float.toString(size);
    }

    @OnClick({R.id.iv_rotation, R.id.iv_flash, R.id.iv_recording, R.id.iv_video_library, R.id.iv_settings, R.id.fl_bookmark, R.id.iv_close})
    public void click(View v) {
        Bundle params = new Bundle();
        // Each branch first logs a recording_screen analytics event naming the control that was
        // tapped.
        switch (v.getId()) {
            case R.id.iv_rotation:
                params.putString("click_on", "camera rotation");
                NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("recording_screen", params);
                // Switching needs at least two cameras; the preview is closed before chooseCamera
                // opens the other one.
                int numberOfCameras = Camera.getNumberOfCameras();
                if (1 < numberOfCameras) {
                    closeCameraView();
                    chooseCamera();
                } else {
                    Toast.makeText(mActivity, "Sorry, your phone has only one camera!",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_flash:
                params.putString("click_on", "flash");
                NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("recording_screen", params);
                // Only the icon and flash_mode change here. The camera parameters follow in
                // prepareMediaRecorder at the next start, and stopping a recording turns the flash
                // off.
                if (!flash_mode) {
                    iv_flash.setImageResource(0);
                    iv_flash.setImageResource(R.drawable.ic_flash_on_white);
                    flash_mode = true;
                } else {
                    iv_flash.setImageResource(0);
                    iv_flash.setImageResource(R.drawable.ic_flash_off_white);
                    flash_mode = false;
                }
                break;
            case R.id.iv_recording:
                params.putString("click_on", "recording");
                NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("recording_screen", params);
                // Both start and stop go through the permission check. When all three permissions
                // are granted, it calls onPermissionsGranted, which runs onClickCapture; otherwise
                // the request or a GRANT snackbar comes first.
                requestAppPermissions(new String[]{Manifest.permission.CAMERA,
                                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        R.string.runtime_permissions_txt,
                        REQUEST_PERMISSIONS);
                break;
            // The library button moves the dashboard pager to page 0, and the settings button
            // below moves it to page 2.
            case R.id.iv_video_library:
                params.putString("click_on", "video library");
                NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("recording_screen", params);
                ((DashboardActivity) mActivity).mViewPager.setCurrentItem(0);
                break;
            case R.id.iv_settings:
                params.putString("click_on", "settings");
                NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("recording_screen", params);
                ((DashboardActivity) mActivity).mViewPager.setCurrentItem(2);
                break;
            case R.id.fl_bookmark:
                params.putString("click_on", "bookmark");
                NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("recording_screen", params);
                // The button stays disabled until setBookmarkdata's one-second runnable enables it
                // again, so rapid taps add at most one bookmark per second.
                fl_bookmark.setEnabled(false);
                fl_bookmark.setClickable(false);
                captureImage();
                break;
            case R.id.iv_close:
                params.putString("click_on", "cancel recording");
                NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("recording_screen", params);
                // Confirming sends broadcast_terminate_recording with terminate set to false, so
                // the receiver stops the recording without saving it and keeps the activity open.
                DialogFactory.getInstance().showAlertDialog(mActivity, "", 0, getString(R.string.cancel_recording),
                        getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent("broadcast_terminate_recording");
                                intent.putExtra("terminate", false);
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                            }
                        }, getString(R.string.str_no), false);
                break;
        }
    }

    private void captureImage() {
        // The path is the current millisecond clock value followed by bookmark.jpg, inside the
        // video folder. This method writes no image bytes; it records only the path and the timer
        // text.
        fl_bookmark.setEnabled(false);
        try {
            String file_name = System.currentTimeMillis() + "";

            String image_path = Globals.getInstance(mActivity).videoDirPath +
                    File.separator + file_name + "bookmark.jpg";
            Log.i("path", "" + image_path);
            // The bookmark's offset in the clip is the timer label at the moment of the tap, such
            // as 00:01:23.
            duration = tv_recordingTime.getText().toString();
            setBookmarkdata(image_path, duration, file_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBookmarkdata(String image_path, String duration, String create_at) {
        // All four lists get one entry per call, so the same index refers to the same bookmark.
        array_bookmark_img_path.add(image_path);
        array_bookmark_duration.add(duration);
        array_bookmark_time.add(create_at);
        array_bookmark_description.add(" ");
        // The toast box shows for one second; hiding it and re-enabling the bookmark button happen
        // in the same delayed runnable.
        fl_toast.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {

            public void run() {
                fl_toast.setVisibility(View.GONE);
                fl_bookmark.setEnabled(true);
                fl_bookmark.setClickable(true);
            }
        }, 1000);
    }

    public void chooseCamera() {
        // if the camera preview is the front
        if (frontFacing) {
            int cameraId = findBackFacingCamera();
            if (cameraId >= 0) {
                mCamera = Camera.open(cameraId);
                frontFacing = false;
                openCameraView();
            }
        } else {
            int cameraId = findFrontFacingCamera();
            if (cameraId >= 0) {
                mCamera = Camera.open(cameraId);
                frontFacing = true;
                openCameraView();
            }
        }
    }

    private int getFacing() {
        return frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public void openCameraView() {
        // Opens the camera matching frontFacing, so frontFacing must be updated before this call.
        // A camera opened directly is released first, so the preview can open it.
        if (mCamera != null) mCamera.release();
        cameraView.openAsync(CameraView.findCameraId(getFacing()));
        obtainFocus();
    }

    public void onPermissionsGranted() {
        // The bookmark box is hidden before the start or stop; a new recording makes it visible
        // again in onClickCapture's runnable.
        fl_bookmark.setVisibility(View.GONE);

        free_space = Environment.getDataDirectory().getFreeSpace();
        String freeSpace = formatSize(free_space);
        l_space = Double.parseDouble(freeSpace);
        // Same free-space rule as the timer. Below 200 a recording is not started; a running one
        // can still be stopped.
        if (l_space < 200 && !recording) {
            Toast.makeText(mActivity, "Device memory is low", Toast.LENGTH_SHORT).show();
        } else {
            // onClickCapture stops a running recording or starts a new one.
            onClickCapture();
        }

        // After the toggle, if storage is granted, each file directly inside a folder named Video
        // Simulation in external storage is deleted, and then the folder itself.
        try {
            if (mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/Video Simulation/");
                if (dir.exists() && dir.isDirectory()) {
                    for (File data : dir.listFiles()) {
                        data.delete();
                    }
                    dir.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On runtime permission request
     *
     * @param requestCode  request code
     * @param permissions  permission list
     * @param grantResults grant permission results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // Success here only means the first result was granted: the camera in a
            // three-permission request, or the microphone in the two-permission one.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String permissions_que = "";
                // The last two entries are microphone and storage, both in the three-permission
                // requests (after camera) and in the delayed two-permission one. A denied
                // permission whose rationale flag is now false was refused with "don't ask again",
                // and only those are named in neverAskAgainMessage.
                int mic = grantResults.length - 2, storage = grantResults.length - 1;
                if (grantResults[mic] == PackageManager.PERMISSION_DENIED && !checkRequestStatus(MicPermission)) {
                    neverAskAgain = true;
                    permissions_que = "Microphone";
                }
                if (grantResults[storage] == PackageManager.PERMISSION_DENIED && !checkRequestStatus(StoragePermission)) {
                    neverAskAgain = true;
                    permissions_que += permissions_que.length() > 0 ? " & Storage" : "Storage";
                }
                permissions_que = "Application require " + permissions_que + " permission.";
                neverAskAgainMessage = permissions_que;
                // Any denied microphone or storage result shows the settings popup, whether or not
                // it came with don't-ask-again.
                if (grantResults[mic] == PackageManager.PERMISSION_DENIED || grantResults[storage] == PackageManager.PERMISSION_DENIED) {

                    showSettingsPopup();
                }
                // The camera is set up even when microphone or storage were refused.
                accessCameraMethod();
            } else {
                // Reached when the first result was denied or the result array is empty. Only
                // results of length 2 or 3 are inspected, so any other length leaves the list of
                // names empty.
                String permissions_que = "";
                // Two results come from the delayed microphone and storage request in
                // onFragmentReady, in that order.
                if (grantResults.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !checkRequestStatus(MicPermission)) {
                        neverAskAgain = true;
                        permissions_que = "Microphone";
                    }
                    if (grantResults[1] == PackageManager.PERMISSION_DENIED && !checkRequestStatus(StoragePermission)) {
                        neverAskAgain = true;
                        permissions_que += permissions_que.length() > 0 ? " & Storage" : "Storage";
                    }

                } else if (grantResults.length == 3) {
                    // Three results are camera, microphone and storage. Each denied one whose
                    // rationale flag is now false is named; with all three, the list reads Camera,
                    // Microphone & Storage.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !checkRequestStatus(CameraPermission)) {
                        neverAskAgain = true;
                        permissions_que = "Camera";
                    }
                    if (grantResults[1] == PackageManager.PERMISSION_DENIED && !checkRequestStatus(MicPermission)) {
                        neverAskAgain = true;
                        permissions_que += permissions_que.length() > 0 ? ", Microphone" : "Microphone";
                    }
                    if (grantResults[2] == PackageManager.PERMISSION_DENIED && !checkRequestStatus(StoragePermission)) {
                        neverAskAgain = true;
                        permissions_que += permissions_que.length() > 0 ? " & Storage" : "Storage";
                    }
                }
                permissions_que = "Application require " + permissions_que + " permission.";
                neverAskAgainMessage = permissions_que;
                // The popup is shown for every failed first result, whether or not a
                // don't-ask-again refusal was found.
                showSettingsPopup();
            }
        }
    }

    /**
     * on pause of current screen
     */
    @Override
    public void onPause() {
        super.onPause();
        // The terminate receiver sets recordingTerminated to true and a new recording clears it,
        // so only a pause right after a cancel skips stopRecording.
        if (!recordingTerminated)
            stopRecording();
        // The preview is closed on every pause, and onResume opens it again.
        closeCameraView();
    }

    /**
     * on resume of current screen
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs half a second after resume. If the user came back from app settings,
            // settingPopup is cleared and, when any of the three permissions is still missing, the
            // request path runs again.
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    if (settingPopup) {
                        settingPopup = false;
                        if (ContextCompat.checkSelfPermission(mActivity,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(mActivity,
                                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(mActivity,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestAppPermissions(new String[]{android.Manifest.permission.CAMERA,
                                            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    R.string.runtime_permissions_txt,
                                    REQUEST_PERMISSIONS);
                        }
                    }
                }
            }, 500);
            // Both receivers are registered once; onDestroyView clears the flag, so the next
            // resume registers them again.
            if (!receiver_registered) {
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
                mLocalBroadcastManager.registerReceiver(terminateRecording, new IntentFilter("broadcast_terminate_recording"));
                LocalBroadcastManager.getInstance(mActivity).registerReceiver(update_badge, new IntentFilter("broadcast_profile_call"));
                receiver_registered = true;
            }
            // Reopens the preview that onPause closed, using the facing kept in frontFacing.
            openCameraView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * on destroy of fragment
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregisters only what onResume registered, then stops the accelerometer listener
            // that init registered.
            if (receiver_registered) {
                receiver_registered = false;
                mLocalBroadcastManager.unregisterReceiver(terminateRecording);
                mLocalBroadcastManager.unregisterReceiver(update_badge);
            }
            ((SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callresume() {

        if (!hasCamera(mActivity)) {
            Toast.makeText(mActivity, "Sorry, your phone does not have a camera!",
                    Toast.LENGTH_LONG).show();
        }
        // Runs only while mCamera has never been set. openCameraView releases the camera it holds
        // but keeps the reference, so later calls skip this block.
        if (mCamera == null) {
            // if the front facing camera does not exist
            int cameraId = findFrontFacingCamera();
            if (cameraId < 0) {
                Toast.makeText(mActivity, "No front facing camera found.",
                        Toast.LENGTH_LONG).show();
                iv_rotation.setVisibility(View.GONE);
            }
            try {
                // Opens the back camera directly; openCameraView then releases it, and the preview
                // opens the camera that matches frontFacing.
                mCamera = Camera.open(findBackFacingCamera());
                if (mCamera != null) {
                    openCameraView();
                    // Resets the recording state, the timer label and the timer callbacks as for a
                    // fresh screen.
                    recording = false;
                    tv_recordingTime.setText("00:00:00");
                    timeSwapBuff = 0L;
                    customHandler.removeCallbacks(updateTimerThread);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    BroadcastReceiver update_badge = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase("broadcast_profile_call")) {
                    // A missing pending_count counts as 0, which hides the badge.
                    int count = intent.getIntExtra("pending_count", 0);
                    showPendingUpload(count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private final BroadcastReceiver terminateRecording = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                Log.e(TAG, "terminateRecording called");
                // Set before the action check, so every broadcast delivered here marks the
                // recording as terminated.
                recordingTerminated = true;
                if (intent.getAction().equalsIgnoreCase("broadcast_terminate_recording")) {
                    // Same UI reset and recorder stop as stopRecording, but the clip is not saved
                    // to the database, no update broadcast is sent, no upload is queued, and the
                    // bookmarks are discarded.
                    if (recording) {
                        tv_recordingTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        fl_bookmark.setVisibility(View.GONE);
                        iv_recording.setImageResource(R.drawable.start_recording);
                        iv_rotation.setVisibility(View.VISIBLE);
                        iv_flash.setVisibility(View.VISIBLE);
                        iv_settings.setVisibility(View.VISIBLE);
                        iv_close.setVisibility(View.GONE);
                        main_layout11.setVisibility(View.VISIBLE);
                        try {
                            mediaRecorder.stop();  // stop the recording
                            releaseMediaRecorder();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        timeSwapBuff = 0;
                        customHandler.removeCallbacks(updateTimerThread);
                        duration = tv_recordingTime.getText().toString();
                        tv_recordingTime.setText("00:00:00");
                        array_bookmark_img_path.clear();
                        array_bookmark_duration.clear();
                        array_bookmark_time.clear();
                        recording = false;
                    }
                    // The cancel button sends false, which keeps the activity; a sender that
                    // passes true also closes the activity.
                    if (intent.getBooleanExtra("terminate", false))
                        mActivity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public void onClickCapture() {
        try {
            if (recording) {
                // Stopping first turns the flash off through the preview camera's parameters, then
                // re-enables pager swiping.
                Camera.Parameters params = cameraView.getCamera().getParameters();
                params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                cameraView.getCamera().setParameters(params);
                obtainFocus();
                ((DashboardActivity) mActivity).mViewPager.disableScroll(false);
                stopRecording();
            } else
            {
                // Starting needs a prepared recorder; on failure a toast is shown and the UI stays
                // in its idle state.
                if (!prepareMediaRecorder()) {
                    Toast.makeText(mActivity, "Camera view not prepaired please start again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // runOnUiThread runs the block at once when already on the UI thread. recording
                // becomes true only if start returns normally, because an exception skips the
                // remaining lines.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((DashboardActivity) mActivity).mViewPager.disableScroll(true);
                            obtainFocus();
                            Drawable drawable = getContext().getResources().getDrawable(R.drawable.indicator_circle_dot);
                            tv_recordingTime.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            tv_recordingTime.setCompoundDrawablePadding(dp_3);
                            iv_recording.setImageResource(R.drawable.stop_recording);
                            fl_bookmark.setVisibility(View.VISIBLE);
                            iv_flash.setVisibility(View.INVISIBLE);
                            iv_rotation.setVisibility(View.INVISIBLE);
                            iv_close.setVisibility(View.VISIBLE);
                            iv_settings.setVisibility(View.GONE);
                            main_layout11.setVisibility(View.GONE);
                            formattedDate.setLenient(false);
                            Date headerDate = new Date();
                            formattedDate.format(headerDate);
                            Calendar cal = Calendar.getInstance();
                            // Start time of day in 12-hour form with AM or PM, for example
                            // 02:05:09 PM, saved later as the clip's time.
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault());
                            formattedTime = sdf.format(cal.getTime());
                            mediaRecorder.start();   // Recording is now started
                            tv_recordingTime.setVisibility(View.VISIBLE);
                            // startTime is taken right after start, so the label counts from the
                            // real beginning of the clip, and the timer is posted to run at once.
                            startTime = SystemClock.uptimeMillis();
                            customHandler.postDelayed(updateTimerThread, 0);
                            recording = true;
                            // Clearing the flag here lets onPause stop and save this recording.
                            recordingTerminated = false;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void obtainFocus() {
        try {
            // After one second, sends the preview an ACTION_UP event at 0,0, with event time 100
            // ms after down time, as a synthetic tap; nothing is sent once cameraView is null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final MotionEvent motionEvent = MotionEvent.
                            obtain(SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP,
                                    0.0f, 0.0f, 0);
                    if (cameraView != null)
                        cameraView.dispatchTouchEvent(motionEvent);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean prepareMediaRecorder() {
        // Releases any previous recorder first, which also re-locks the camera, then builds a new
        // one for this recording.
        releaseMediaRecorder();
        mediaRecorder = new MediaRecorder();
        Camera.Parameters params = cameraView.getCamera().getParameters();
        // A null flash mode is taken as no flash, and then the camera parameters are left alone.
        hasFlash = params.getFlashMode() != null;
        if (hasFlash) {
            params.setFlashMode(flash_mode ? android.hardware.Camera.Parameters.FLASH_MODE_TORCH : android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            cameraView.getCamera().setParameters(params);
        }
//      Step 1: Unlock and set camera to MediaRecorder
        cameraView.getCamera().unlock();
        // The camera was unlocked just above so MediaRecorder can use it; releaseMediaRecorder
        // locks it again.
        mediaRecorder.setCamera(cameraView.getCamera());

        // Step 2: Set sources
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        // Both sources are set before setProfile, which then sets the output format, encoders and
        // size from the chosen profile; the bit rate and frame rate set after it override the
        // profile's values.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Step 3: Set the recording profile
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            // 720p is preferred, then the device's highest profile, then its lowest.
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
        }

        // Bit Rate
        mediaRecorder.setVideoEncodingBitRate(1700000); // 1.7 Mbps

        // Frame Rate
        mediaRecorder.setVideoFrameRate(30);

        // The hint is the rotation that players apply to the recorded frames. For the back camera,
        // 0 gives 90, 90 gives 0, 180 gives 90 and 270 gives 180. The front camera differs only at
        // 0, giving 270. Any other angle uses the value for 0.
        if (frontFacing) {
            switch (orientationAngle) {
                case 0:
                    mediaRecorder.setOrientationHint(270);
                    break;
                case 90:
                    mediaRecorder.setOrientationHint(0);
                    break;
                case 180:
                    mediaRecorder.setOrientationHint(90);
                    break;
                case 270:
                    mediaRecorder.setOrientationHint(180);
                    break;
                default:
                    mediaRecorder.setOrientationHint(270);
                    break;
            }
        } else {
            switch (orientationAngle) {
                case 0:
                    mediaRecorder.setOrientationHint(90);
                    break;
                case 90:
                    mediaRecorder.setOrientationHint(0);
                    break;
                case 180:
                    mediaRecorder.setOrientationHint(90);
                    break;
                case 270:
                    mediaRecorder.setOrientationHint(180);
                    break;
                default:
                    mediaRecorder.setOrientationHint(90);
                    break;
            }
        }
        // Step 4: Set output file

        time = Globals.getSaltString() + "_" + Build.MODEL.replaceAll(" ", "");
        // The file name is Globals.getSaltString's text, an underscore and the device model with
        // spaces removed, plus .mp4, in the video folder; time and path_v keep it for
        // saveDataInformation.
        File f = new File(Globals.getInstance(mActivity).videoDirPath + File.separator + time + ".mp4");
        mediaRecorder.setOutputFile(f.getAbsolutePath());
        path_v = f.getAbsolutePath();

        try {
            // A failed prepare releases the recorder, so mediaRecorder is null and the camera is
            // locked again when false is returned.
            mediaRecorder.prepare();
            Log.i("MMMMM", "prepare");
        } catch (IllegalStateException e) {
            Log.i("MMMMM", "IllegalStateException");
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.i("MMMMM", "IOException");
            releaseMediaRecorder();
            return false;
        }

        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                Log.i("LOGTAG", "onInfo " + what + " " + extra);
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    Log.i("LOGTAG", "Max file size reached");
                    try {
                        Thread.sleep(1024);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return true;
    }

    private void releaseMediaRecorder() {
        try {
            if (mediaRecorder != null) {
                ((DashboardActivity) mActivity).mViewPager.disableScroll(false);
                // Runs before each prepare and after each stop, and also re-enables pager swiping;
                // it does nothing while mediaRecorder is null.
                mediaRecorder.reset(); // clear recorder configuration
                mediaRecorder.release(); // release the recorder object
                mediaRecorder = null;
                // Locks the preview camera back to this process after MediaRecorder has used it.
                cameraView.getCamera().lock(); // lock camera for later use
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stop recording
    private void stopRecording() {
        // Runs only while recording, so onPause and a repeated stop do nothing when idle.
        if (recording) {
            tv_recordingTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            fl_bookmark.setVisibility(View.GONE);
            iv_recording.setImageResource(R.drawable.start_recording);
            iv_rotation.setVisibility(View.VISIBLE);
            iv_flash.setVisibility(View.VISIBLE);
            iv_settings.setVisibility(View.VISIBLE);
            iv_close.setVisibility(View.GONE);
            main_layout11.setVisibility(View.VISIBLE);
            // A throwing stop skips releaseMediaRecorder but not the steps after this block.
            try {
                mediaRecorder.stop();  // stop the recording
                releaseMediaRecorder();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Tells listeners elsewhere in the app that a recording ended; nothing in this class
            // receives it.
            Intent intent = new Intent("broadcast_update_record");
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
            timeSwapBuff = 0;
            customHandler.removeCallbacks(updateTimerThread);
            // duration must be read before the label is reset to 00:00:00 below. A label still at
            // 00:00:00, such as after a stop within the first second, skips the save.
            duration = tv_recordingTime.getText().toString();
            if (!duration.equals("00:00:00")) {
                saveDataInformation();
            }
            tv_recordingTime.setText("00:00:00");
            // Cleared only after saveDataInformation has read them, so the next recording starts
            // with no bookmark paths, offsets or times.
            array_bookmark_img_path.clear();
            array_bookmark_duration.clear();
            array_bookmark_time.clear();
            recording = false;
            // Queues upload work when Wi-Fi or cellular upload is set to on and no upload is
            // running; unlike init, it does not check whether the service is already running.
            if ((AppSharedPreference.getPreferences(mActivity, "PrefVC_Wifi_Status").equalsIgnoreCase("on")
                    || AppSharedPreference.getPreferences(mActivity, "PrefVC_Cellular_Status").equalsIgnoreCase("on"))
                    && !NorroZaApp.getInstance().upload_in_progress) {
                MyService.enqueueWork(mActivity, new Intent(mActivity, MyService.class));
            }
            // These three preferences are set to empty after every stop.
            AppSharedPreference.setPreference(mActivity, "Reupload", "");
            AppSharedPreference.setPreference(mActivity, "position", "");
            AppSharedPreference.setPreference(mActivity, "ID", "");
        }
    }

    public void saveDataInformation() {
        // The row's date is the day of the save, in MMM dd, yyyy form.
        String currentDateTimeString = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
        String visiblity = "";
        // Adds the clip row with the user id, base name, date, start time, path and duration; the
        // returned id links each bookmark row to this clip.
        int data_id = video_database.add_video_data(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"), time, "", currentDateTimeString, formattedTime, path_v, "", "", visiblity, duration);
        for (int i = 0; i < array_bookmark_duration.size(); i++) {
            String duration_b = array_bookmark_duration.get(i);
            // Bookmark offsets drop a zero hour. 00:01:23 splits into 00, 01 and 23, so
            // substring(3) stores 01:23, while 01:02:05 is stored whole.
            String[] duration_arr = duration_b.split(":");
            String sub_str = duration_b;
            if (duration_arr[0].equals("00"))
                sub_str = duration_b.substring(3);
            video_database.add_bookmark_data(data_id, array_bookmark_img_path.get(i), sub_str, "");
        }
        // The new pending count goes out as broadcast_profile_call; update_badge in this class
        // receives it and refreshes the badge.
        int pending_count = video_database.getPending(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
        Intent intent = new Intent("broadcast_profile_call");
        intent.putExtra("pending_count", pending_count);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    private void showPendingUpload(int count) {
        Log.d(TAG, "count_pending:" + count);
        // A positive count attaches the badge to main_layout11 with the portrait margins, shown as
        // text such as 3; zero or less hides it.
        if (count > 0) {
            showBadge(main_layout11, String.valueOf(count));
            final FrameLayout.LayoutParams badgeParams = (FrameLayout.LayoutParams) badge.getLayoutParams();
            badge.setPadding(dp_10, 0, 0, 0);
            if (NorroZaApp.getInstance().isTablet)
                badgeParams.setMargins(dp_3, dp_3, 0, 0);
            else
                badgeParams.setMargins(dp_5, dp_8, 0, 0);
            badge.setLayoutParams(badgeParams);
            badge.invalidate();
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    private void showBadge(FrameLayout layout, String text) {
        TextView tv = badge.findViewById(R.id.badge_text_view);
        tv.setText(text);
        // A view can have only one parent, so the badge is detached from any earlier parent before
        // being added; addView would throw otherwise.
        ViewParent parent = badge.getParent();
        if (parent != null) {
            ViewGroup v = (ViewGroup) parent;
            v.removeView(badge);
        }
        layout.addView(badge);
    }

}
