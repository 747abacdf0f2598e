/*
 * Hosts a three-page swipe pager (video library, recording, settings) and coordinates app-wide
 * concerns around it. onCreate builds the tab list and fragments, picks the start page from the
 * "library" intent extra, starts a traffic-speed measurer and registers for update results through
 * onUpdateNeeded. Lifecycle callbacks pair up work: onResume registers the connectivity receiver
 * and speed listener, onPause unregisters the receiver, and onStart/onStop run screenshot
 * detection, with onStop also removing the speed listener. Back presses walk toward the recording
 * page before offering to exit, and speed readings feed the shared upload counter and library
 * progress.
 */
package com.norroza;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norroza.adapters.HomePagerAdapter;
import com.norroza.customviews.CustomViewPager;
import com.norroza.fragments.RecordingFragment;
import com.norroza.fragments.SettingsFragment;
import com.norroza.fragments.VideoLibraryFragment;
import com.norroza.network_utils.ConnectivityReceiver;
import com.norroza.service.MyService;
import com.norroza.sshutils.ForceUpdateChecker;
import com.norroza.utils.DialogFactory;
import com.norroza.utils.ITrafficSpeedListener;
import com.norroza.utils.ScreenshotDetectionDelegate;
import com.norroza.utils.TrafficSpeedMeasurer;
import com.norroza.utils.Utils;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DashboardActivity extends AppCompatActivity implements
        ScreenshotDetectionDelegate.ScreenshotDetectionListener, ForceUpdateChecker.OnUpdateNeededListener {
    /**
     * Passed as the second argument to every Utils.parseSpeed call in the speed listener below.
     */
    private static final boolean SHOW_SPEED_IN_BITS = false;
    /**
     * Built during field initialisation with this activity as both context and listener, so
     * screenshot events arrive at onScreenCaptured and onScreenCapturedWithDeniedPermission;
     * detection only runs between onStart and onStop.
     */
    private ScreenshotDetectionDelegate screenshotDetectionDelegate = new ScreenshotDetectionDelegate(this, this);
    /**
     * Request code matched in onRequestPermissionsResult; requestReadExternalStoragePermission is
     * the caller here that sends it.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 3009;
    /**
     * These flags decide which PAGE values go into listTabs in onCreate; all start true, so the
     * list holds MyVideos, Photo, Settings in that order.
     */
    private static boolean GALLERY_ENABLED = true;
    private static boolean PHOTO_ENABLED = true;
    private static boolean EFFECTS_ENABLED = true;
    private static int DEFAULT_FLASH_MODE = 0;
    private static int DEFAULT_CAMERA_MODE = 0;
    private  TrafficSpeedMeasurer mTrafficSpeedMeasurer;
    /**
     * Page identifiers in pager order: MyVideos at index 0, Photo at 1, Settings at 2, matching
     * the fragment list built in onCreate.
     */
    public enum PAGE {MyVideos, Photo, Settings}

    private ArrayList<PAGE> listTabs;

    @BindView(R.id.appBarLayout)
    public AppBarLayout appBarLayout;
    @BindView(R.id.container)
    public CustomViewPager mViewPager;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.toolbar_edit)
    public TextView mToolbarEdit;
    @BindView(R.id.tv_delete)
    public TextView tv_delete;
    @BindView(R.id.toolbar_continue)
    ImageButton mContinue;
    @BindView(R.id.toolbar_back)
    ImageButton mBack;
    @BindView(R.id.toolbar_right)
    ImageView toolbar_right;
    @BindView(R.id.toolbar_left)
    ImageView toolbar_left;
    private HomePagerAdapter mPagerAdapter;
    private int stackCount;
    public VideoLibraryFragment videoLibraryFragment;
    public RecordingFragment recordingFragment;
    SettingsFragment settingsFragment;
    public final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 0;
    public final int REQUEST_PERMISSION_CAMERA = 16;
    /**
     * Alias of this for use inside anonymous listeners, where this would refer to the listener
     * object instead.
     */
    AppCompatActivity mActivity= this;
    boolean Service_Flag = true;
    boolean Service_Array_Flag = true;
    private final String   TAG             = "DashboardActivity";
    ConnectivityReceiver mConnectivityReceiver;
    private int mTries = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView so the @BindView fields resolve against the inflated layout;
        // every view field is null before this call.
        ButterKnife.bind(this);

        // Measurement starts here, but readings only reach this activity once onResume attaches
        // the listener through registerListener; measuring stops in onDestroy.
        mTrafficSpeedMeasurer = new TrafficSpeedMeasurer(TrafficSpeedMeasurer.TrafficType.ALL);
        mTrafficSpeedMeasurer.startMeasuring();
        // Records tablet detection on the shared app instance.
        if (Utils.isTabletDevice(mActivity)) {
            NorroZaApp.getInstance().isTablet = true;
        }
        // Created once here; onResume registers it and onPause unregisters it, so each
        // resume/pause pair must stay balanced.
        mConnectivityReceiver = new ConnectivityReceiver();

        try {
            listTabs = new ArrayList<>();
            if (GALLERY_ENABLED) listTabs.add(PAGE.MyVideos);
            if (PHOTO_ENABLED) listTabs.add(PAGE.Photo);
            if (EFFECTS_ENABLED) listTabs.add(PAGE.Settings);
            try {
                // Clears the shared splash flag once the dashboard has been reached.
                if (NorroZaApp.splash_came) {
                    NorroZaApp.splash_came = false;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            videoLibraryFragment = new VideoLibraryFragment();
            recordingFragment = new RecordingFragment();
            settingsFragment = new SettingsFragment();

            // Fragments are added in the same order as PAGE, so index 0 is the library, 1
            // recording and 2 settings; both lists are handed together to the adapter.
            List<Fragment> fragments = new Vector<>();
            fragments.add(videoLibraryFragment);
            fragments.add(recordingFragment);
            fragments.add(settingsFragment);
            mPagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), listTabs, fragments);
            mViewPager.setAdapter(mPagerAdapter);
            // With three pages, a limit of 3 keeps every page's fragment attached rather than
            // destroyed when it is off screen.
            mViewPager.setOffscreenPageLimit(3);

            try {
                // An extra equal to "library" opens page 0 with the app bar shown and expanded;
                // any other value opens the recording page at index 1. If the extra is absent,
                // getStringExtra returns null, equals throws, and the catch below also selects
                // page 1.
                if (getIntent() != null) {
                    if (getIntent().getStringExtra("library").equals("library")) {
                        mViewPager.setCurrentItem(0);
                        appBarLayout.setVisibility(View.VISIBLE);
                        appBarLayout.setExpanded(true, true);
                    } else {
                        mViewPager.setCurrentItem(1);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                mViewPager.setCurrentItem(1);
            }


            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            // Registers this activity as the OnUpdateNeededListener, so an update result comes
            // back through onUpdateNeeded.
            ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        } catch (Exception e) {
            // Any failure while building the pager is only logged, leaving the activity showing
            // whatever was set up before the exception.
            e.printStackTrace();
        }
    }

    /**
     * Checks in priority order: an active recording asks for confirmation; the library page (0)
     * returns to recording; settings (2) returns to recording; only on page 1 is finishing the
     * activity offered.
     */
    @Override
    public void onBackPressed() {
        if (recordingFragment != null && recordingFragment.recording) {
            DialogFactory.getInstance().showAlertDialog(mActivity, "", 0, getString(R.string.recording_confirm_exit), getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Sent through LocalBroadcastManager, so only receivers in this process
                    // registered for "broadcast_terminate_recording" get it; answering yes ends
                    // the recording but does not finish the activity.
                    Intent intent = new Intent("broadcast_terminate_recording");
                    intent.putExtra("terminate", true);
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                }
            }, getString(R.string.str_no), false);
        } else if (mViewPager.getCurrentItem() == 0) {
            // The camera is closed before the page switch and reopened after frontFacing is
            // cleared, so the camera restarts with that flag false.
            recordingFragment.closeCameraView();
            mViewPager.setCurrentItem(1);
            RecordingFragment.frontFacing = false;
            recordingFragment.openCameraView();
        } else if (mViewPager.getCurrentItem() == 2) {
            mViewPager.setCurrentItem(1);
        } else {
            DialogFactory.getInstance().showAlertDialog(mActivity, "", 0, getString(R.string.confirm_exit), getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, getString(R.string.str_no), false);
        }
    }

    @Override
    protected void onDestroy() {

        // Stops MyService only when it is running, then stops traffic measurement; exceptions are
        // logged so super.onDestroy still runs.
        try {
            if (Utils.isMyServiceRunning(MyService.class, mActivity)) {
                stopService(new Intent(this, MyService.class));
            }
            mTrafficSpeedMeasurer.stopMeasuring();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }



    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume.
        unregisterReceiver(mConnectivityReceiver);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A denial of the first requested permission shows a toast; every request code other
            // than this one goes to the superclass.
            case REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION: {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showReadExternalStoragePermissionDeniedMessage();
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void showReadExternalStoragePermissionDeniedMessage() {
        Toast.makeText(this, R.string.read_external_storage_permission_denied_message, Toast.LENGTH_SHORT).show();
    }

    private void requestReadExternalStoragePermission() {
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * Attached in onResume and detached in onStop, so speed readings reach this activity only in
     * that window.
     */
    public void registerListener() {
        mTrafficSpeedMeasurer.registerListener(mStreamSpeedListener);

    }
    public void unregisterListener() {
        mTrafficSpeedMeasurer.removeListener(mStreamSpeedListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routes ConnectivityManager.CONNECTIVITY_ACTION broadcasts to ConnectivityReceiver while
        // the activity is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectivityReceiver, intentFilter);
        registerListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        screenshotDetectionDelegate.startScreenshotDetection();
    }
    @Override
    protected void onStop() {
        super.onStop();
        screenshotDetectionDelegate.stopScreenshotDetection();
        unregisterListener();
    }

    @Override
    public void onScreenCaptured(String path) {

        DialogFactory.getInstance().showAlertDialog(mActivity, "", 0, getString(R.string.str_issue_found), getString(R.string.str_issue_report), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String capturedName = new File(path).getName();
                Intent intent = new Intent(mActivity,  ReportIssuesActivity.class);
                intent.putExtra("capturedPath", path);
                intent.putExtra("capturedName", capturedName);
                startActivity(intent);
            }
        }, getString(R.string.str_issue_cancel), false);
    }

    @Override
    public void onScreenCapturedWithDeniedPermission() {
        Toast.makeText(mActivity, R.string.please_grant_read_external_storage_permission_for_screenshot_detection, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateNeeded(final String updateUrl,String msg) {
        final DialogFactory dialogFactory =  DialogFactory.getInstance();
        dialogFactory.showAlertDialog(mActivity, "Update Available", 0, msg, mActivity.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();

                    mActivity.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + mActivity.getPackageName())));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }

            }
        }, mActivity.getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, false);
    }

    /**
     * Each reading is posted via runOnUiThread, where it adds the upload amount to the app-wide
     * upSpeed total and, while an upload is in progress, asks the library fragment to refresh its
     * progress.
     */
    private  ITrafficSpeedListener mStreamSpeedListener = new ITrafficSpeedListener() {
        @Override
        public void onTrafficSpeedMeasured(final double upStream, double downStream) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String upStreamSpeed =Utils.parseSpeed(upStream, SHOW_SPEED_IN_BITS);
                    Utils.parseSpeed(downStream,SHOW_SPEED_IN_BITS);
                    // The cast truncates, so a reading of 1534.7 adds 1534; the total keeps
                    // growing across readings and is not reset here.
                    NorroZaApp.getInstance().upSpeed+=(int) upStream;
                    if (NorroZaApp.getInstance().upload_in_progress) {
                        if (videoLibraryFragment!=null){
                            videoLibraryFragment.updateProgress();
                        }
                    }
                    Log.e(TAG, "upStream-----"+(int) upStream+"-- upStreamSpeed---"+upStreamSpeed);
                }
            });

        }
    };

}
