/*
 * Shows the splash layout, records device and launch flags on the app singleton, and then routes
 * the user after a two-second delay based on stored preferences. If a web service URL or institute
 * name is stored, it first calls getQRScanAPI with the saved registration code. With no stored
 * user ID, it opens the login screen when both URL and institute name exist, and the scanner
 * otherwise. A logged-in user has local video statuses reset before the dashboard opens; a user
 * with an ID who is not logged in goes to login. onDestroy cancels the pending routing.
 */
package com.norroza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.norroza.database.Video_Database;
import com.norroza.model.M_Video_grid;
import com.norroza.utils.AppSharedPreference;
import com.norroza.utils.Utils;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    /**
     * Same object as this, kept so the anonymous Runnable can pass the activity where this would
     * mean the Runnable.
     */
    AppCompatActivity mActivity = this;

    /**
     * Created while the activity is constructed on the main thread, so the delayed routing runs on
     * the UI thread.
     */
    private final Handler mHideHandler = new Handler();
    private static final int UI_ANIMATION_DELAY = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The tablet flag is only ever set here, never cleared.
        if (Utils.isTabletDevice(this)){
            NorroZaApp.getInstance().isTablet = true;
        }
        NorroZaApp.splash_came = true;
        // This test is looser than the routing check below: either value being stored triggers the
        // scan API call, while routing to login needs both.
        if (!AppSharedPreference.getPreferences(this, "PrefVC_WebServiceURL").isEmpty() ||
                !AppSharedPreference.getPreferences(this, "PrefVC_InstituteName").isEmpty()) {
            NorroZaApp.getInstance().getQRScanAPI(AppSharedPreference.getPreferences(mActivity, "PrefVC_RegistrationCode"));
        }

        mHideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppSharedPreference.getPreferences(SplashActivity.this, "PrefVC_UserID").isEmpty()) {
                    if (!AppSharedPreference.getPreferences(SplashActivity.this, "PrefVC_WebServiceURL").isEmpty() &&
                            !AppSharedPreference.getPreferences(SplashActivity.this, "PrefVC_InstituteName").isEmpty()){
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }else {
                        startActivity(new Intent(SplashActivity.this, ScannerActivity.class));
                        finish();
                    }
                }
                else {
                    // Before the dashboard opens, the forceupload preference is emptied and each
                    // of the user's stored videos is rewritten: status 5 becomes 4 and status 2
                    // becomes 0. Both the video record and its completion status get the new
                    // value; other statuses stay as they are.
                    if (AppSharedPreference.getBooleanPreferences(SplashActivity.this, "PrefVC_LoginStatus")) {
                        AppSharedPreference.setPreference(mActivity, "forceupload", "");
                        Video_Database database = new Video_Database(mActivity, "simulation.db", null, 1);
                        ArrayList<M_Video_grid> list = database.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getStatus().equals("5")) {
                                database.Update_add_video_data("4", list.get(i).getId());
                                database.set_complete_status(list.get(i).getId(), "4");
                            } else if (list.get(i).getStatus().equals("2")) {
                                database.Update_add_video_data("0", list.get(i).getId());
                                database.set_complete_status(list.get(i).getId(), "0");
                            }
                        }

                        Intent intent_camera = new Intent(SplashActivity.this, DashboardActivity.class);
                        startActivity(intent_camera);
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                }
            }
        }, 2000);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the delay drops the pending routing, so no screen opens after the user left.
        mHideHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
