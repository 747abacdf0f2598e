/*
 * Shows the current user's saved videos from a local SQLite-backed Video_Database in a
 * swipe-to-refresh list and keeps that list in step with the background upload service MyService.
 * Rows are loaded with get_videos keyed by the PrefVC_UserID preference, and most events reassign
 * the shared list field and build a fresh VideoLibraryAdapter rather than update the old one.
 * Edit, cancel and delete taps only send local broadcasts, which six receivers in this same
 * fragment handle to toggle check boxes, delete rows or refresh statuses. Connectivity changes
 * stop or restart MyService and rewrite status codes both in the database and in the app-wide
 * queue NorroZaApp.mVideoArrayList. Most methods use mActivity, which only onFragmentReady
 * assigns.
 */
package com.norroza.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.norroza.NorroZaApp;
import com.norroza.DashboardActivity;
import com.norroza.R;
import com.norroza.adapters.VideoLibraryAdapter;
import com.norroza.customviews.CustomTextView;
import com.norroza.database.Video_Database;
import com.norroza.model.M_Video;
import com.norroza.model.M_Video_grid;
import com.norroza.network_utils.ConnectivityReceiver;
import com.norroza.service.MyService;
import com.norroza.utils.AppSharedPreference;
import com.norroza.utils.Utils;

import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Serves both as the swipe-to-refresh listener and as the connectivity listener that onResume
 * hands to NorroZaApp and onDestroyView clears again.
 */
public class VideoLibraryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Empty-state panel, shown in place of recyclerView whenever a reload leaves the list with no
     * rows.
     */
    @BindView(R.id.lin_nothingToShow)
    LinearLayout lin_nothingToShow;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.toolbar_edit)
    CustomTextView mToolbarEdit;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipe_refresh_layout;

    /**
     * Shown only while at least one row is checked; setUserVisibleHint recomputes this, and a
     * delete or cancel tap hides it.
     */
    @BindView(R.id.tv_delete)
    public CustomTextView tv_delete;

    /**
     * Most reload paths replace this adapter outright; init and setUserVisibleHint build one only
     * while it is still null.
     */
    VideoLibraryAdapter mVideoLibraryAdapter;

    /**
     * Offline banner, made visible only when the connection drops while the list holds rows, and
     * hidden again once a connected state restarts uploads.
     */
    @BindView(R.id.top_intheader)
    RelativeLayout top_intheader;
    @BindView(R.id.tv_internet_status)
    CustomTextView tv_internet_status;
    private Activity mActivity;
    ArrayList<M_Video> reuploadVideo;
    /**
     * Passed to every VideoLibraryAdapter built here; only showCheckReceiver and hideCheckReceiver
     * change it, so a rebuild keeps the current check-box mode.
     */
    private boolean showCheck;

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Keeps repeated onResume calls from registering the six receivers twice; onDestroyView clears
     * it so the next view registers afresh.
     */
    private boolean receiver_registered;

    /**
     * Many paths reassign this field to a new database result, so each adapter built afterwards is
     * given the new reference rather than the old object.
     */
    public ArrayList<M_Video_grid> list = new ArrayList<>();
    @BindView(R.id.toolbar_right)
    ImageButton toolbar_right;

    /**
     * Created on first need by whichever path reaches it, always with the file name simulation.db
     * and version 1.
     */
    Video_Database videoDatabase;
    /**
     * Set true after an online check and false after an offline one.
     */
    private boolean showSnack = true;
    private final String TAG = "VideoLibraryFragment";

    public static VideoLibraryFragment newInstance() {
        VideoLibraryFragment fragment = new VideoLibraryFragment();
        return fragment;
    }

    public static VideoLibraryFragment newInstance(Bundle arg) {
        VideoLibraryFragment fragment = new VideoLibraryFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_video_library;
    }

    /**
     * Wires the list view once the views are bound; the adapter is created only if none exists, so
     * a repeat call keeps the current adapter and its data.
     */
    private void init() {

        swipe_refresh_layout.setEnabled(true);
        swipe_refresh_layout.setOnRefreshListener(this);
        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary);

        try {


            // Hidden unconditionally here; setUserVisibleHint and the reload paths later decide
            // between the list and the empty panel from the real row count.
            lin_nothingToShow.setVisibility(View.GONE);
            LinearLayoutManager llm = new LinearLayoutManager(mActivity);
            recyclerView.setLayoutManager(llm);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            if (mVideoLibraryAdapter == null) {
                mVideoLibraryAdapter = new VideoLibraryAdapter(list, VideoLibraryFragment.this, mActivity, showCheck);
                recyclerView.setAdapter(mVideoLibraryAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the auto-delete pass on every resume, then registers the receivers and the connectivity
     * listener at most once per view.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {

            // Runs before the receivers are registered, so on the first resume the
            // broadcast_hide_check it may send does not reach hideCheckReceiver.
            deleteUploadedData();

            if (!receiver_registered) {
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
                mLocalBroadcastManager.registerReceiver(showCheckReceiver, new IntentFilter("broadcast_show_check"));
                mLocalBroadcastManager.registerReceiver(hideCheckReceiver, new IntentFilter("broadcast_hide_check"));
                mLocalBroadcastManager.registerReceiver(deleteRecordReceiver, new IntentFilter("broadcast_delete_checked"));
                mLocalBroadcastManager.registerReceiver(updateData, new IntentFilter("broadcast_update_record"));
                mLocalBroadcastManager.registerReceiver(updateStatusCompleted, new IntentFilter("broadcast_update_status_completed"));
                mLocalBroadcastManager.registerReceiver(updateStatusUploading, new IntentFilter("broadcast_update_status_uploading"));
                receiver_registered = true;
                // Makes this fragment the ConnectivityReceiverListener held by NorroZaApp, so
                // onNetworkConnectionChanged gets later changes; onDestroyView sets it back to
                // null.
                NorroZaApp.getInstance().setConnectivityListener(VideoLibraryFragment.this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls ConnectivityReceiver.isConnected() and applies the same rules as
     * onNetworkConnectionChanged; when connected while MyService is already running, neither
     * branch runs and nothing changes.
     */
    @TargetApi(21)
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();

        // Online with no running service: hide the banner and restart uploads from the queue or
        // the network preferences.
        if (isConnected && !Utils.isMyServiceRunning(MyService.class, mActivity)) {
            top_intheader.setVisibility(View.GONE);
            resumeUpload();
            showSnack = true;
        } else if (!isConnected) {
            if (Utils.isMyServiceRunning(MyService.class, mActivity)) {
                terminateUpload();
            }
            showSnack = false;
            if (list.size() > 0) {
                top_intheader.setVisibility(View.VISIBLE);
                tv_internet_status.setText(mActivity.getResources().getString(R.string.no_internet));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This work runs only when the page becomes visible once the fragment is ready. Hiding
        // the page changes nothing.
        if (isVisibleToUser && mActivity != null) {
            // Checks connectivity first, so a page shown after going offline stops the service
            // before the list is redrawn.
            checkConnection();

            try {
                // Uses the list as it stands now; when the adapter is still null, the database
                // load below happens after this toggle has already run.
                if (list.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    lin_nothingToShow.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    lin_nothingToShow.setVisibility(View.VISIBLE);
                }

                // An existing adapter is only told to redraw; without one, the rows are loaded
                // from the database and a new adapter is bound.
                if (mVideoLibraryAdapter != null) {
                    mVideoLibraryAdapter.notifyDataSetChanged();
                } else {
                    videoDatabase = new Video_Database(mActivity, "simulation.db", null, 1);
                    list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
                    mVideoLibraryAdapter = new VideoLibraryAdapter(list, VideoLibraryFragment.this, mActivity, showCheck);
                    recyclerView.setAdapter(mVideoLibraryAdapter);
                }


                // Shows tv_delete as soon as one checked row is found; for rows checked [false,
                // true, false] the scan stops at index 1, and with no rows both edit and delete
                // are hidden.
                boolean isChecked = false;
                if (list.size() > 0) {
                    mToolbarEdit.setVisibility(View.VISIBLE);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isChecked()) {
                            isChecked = true;
                            tv_delete.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    mToolbarEdit.setVisibility(View.GONE);
                }
                if (!isChecked) {
                    tv_delete.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Edit and cancel share one button and are told apart by its current label, which each tap
     * swaps; every branch logs a video_listing analytics event naming the tap in click_on.
     */
    @OnClick({R.id.toolbar_edit, R.id.tv_delete, R.id.toolbar_right})
    public void click(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.toolbar_edit:
                if (mToolbarEdit.getText().toString().equals(mActivity.getResources().getString(R.string.action_edit))) {
                    bundle.putString("click_on", "edit");
                    NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("video_listing", bundle);
                    mToolbarEdit.setText(mActivity.getResources().getString(R.string.action_cancel));
                    // The broadcast comes back to showCheckReceiver in this fragment, which
                    // rebuilds the adapter with check boxes shown.
                    Intent intent = new Intent("broadcast_show_check");
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                } else if (mToolbarEdit.getText().toString().equals(mActivity.getResources().getString(R.string.action_cancel))) {
                    bundle.putString("click_on", "cancel");
                    NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("video_listing", bundle);
                    mToolbarEdit.setText(mActivity.getResources().getString(R.string.action_edit));
                    // Handled by hideCheckReceiver here, which rebuilds the adapter without check
                    // boxes; tv_delete is hidden at once since no selection remains visible.
                    Intent intent = new Intent("broadcast_hide_check");
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                    tv_delete.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_delete:
                bundle.putString("click_on", "delete");
                NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("video_listing", bundle);
                // The actual deletion of checked rows happens in deleteRecordReceiver; this tap
                // only signals it and hides the button.
                Intent intent = new Intent("broadcast_delete_checked");
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                tv_delete.setVisibility(View.GONE);
                break;


            // Casts the host to DashboardActivity and moves its pager from page 0 to page 1; on
            // any other page the tap does nothing.
            case R.id.toolbar_right:
                if (((DashboardActivity) mActivity).mViewPager.getCurrentItem() == 0) {
                    ((DashboardActivity) mActivity).mViewPager.setCurrentItem(1);
                }
                break;
        }
    }

    /**
     * Full reload from the database with a new adapter; the indicator is switched on and off
     * within this one call, so the reload runs synchronously on the calling thread.
     */
    @Override
    public void onRefresh() {
        swipe_refresh_layout.setRefreshing(true);
        // Clears the old list object, which the current adapter still holds, before the field is
        // pointed at the fresh result.
        list.clear();
        videoDatabase = new Video_Database(mActivity, "simulation.db", null, 1);
        list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
        mVideoLibraryAdapter = new VideoLibraryAdapter(list, VideoLibraryFragment.this, mActivity, showCheck);
        recyclerView.setAdapter(mVideoLibraryAdapter);

        if (list.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            lin_nothingToShow.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            lin_nothingToShow.setVisibility(View.VISIBLE);
        }
        swipe_refresh_layout.setRefreshing(false);
    }

    /**
     * The only place mActivity is assigned; rows are loaded before init so that the adapter init
     * creates starts with data.
     */
    @Override
    public void onFragmentReady() {

        mActivity = getActivity();

        videoDatabase = new Video_Database(mActivity, "simulation.db", null, 1);
        list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));

        init();
    }

    /**
     * Called with pushed connectivity changes; the branches match checkConnection, with showSnack
     * set before resumeUpload instead of after it.
     */
    @TargetApi(21)
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if (isConnected && !Utils.isMyServiceRunning(MyService.class, mActivity)) {
            top_intheader.setVisibility(View.GONE);
            showSnack = true;
            resumeUpload();
        } else if (!isConnected) {
            if (Utils.isMyServiceRunning(MyService.class, mActivity)) {
                terminateUpload();
            }
            showSnack = false;
            if (list.size() > 0) {
                top_intheader.setVisibility(View.VISIBLE);
                tv_internet_status.setText(mActivity.getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Turns on check boxes by binding a new adapter with showCheck true over the current rows; the
     * database is read only when the list is empty.
     */
    private final BroadcastReceiver showCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {

            try {
                Log.e(TAG, "showCheckReceiver called");
                if (intent.getAction().equalsIgnoreCase("broadcast_show_check")) {
                    showCheck = true;
                    if (videoDatabase == null)
                        videoDatabase = new Video_Database(mActivity, "simulation.db", null, 1);
                    if (list.size() == 0)
                        list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
                    mVideoLibraryAdapter = new VideoLibraryAdapter(list, VideoLibraryFragment.this, mActivity, showCheck);
                    recyclerView.setAdapter(mVideoLibraryAdapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Always reloads every row from the database and rebinds; terminateUpload sends this action
     * after rewriting statuses.
     */
    private final BroadcastReceiver updateData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {

            try {
                Log.e(TAG, "updateData called");
                if (intent.getAction().equalsIgnoreCase("broadcast_update_record")) {
                    if (videoDatabase == null)
                        videoDatabase = new Video_Database(mActivity, "simulation.db", null, 1);
                    list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
                    mVideoLibraryAdapter = new VideoLibraryAdapter(list, VideoLibraryFragment.this, mActivity, showCheck);
                    recyclerView.setAdapter(mVideoLibraryAdapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * With a video_id extra, sets the matching row to status "1" in memory only, with no database
     * write here; without one, reloads everything.
     */
    private final BroadcastReceiver updateStatusCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {

            try {

                Log.e(TAG, "updateStatusCompleted called");

                if (intent.getAction().equalsIgnoreCase("broadcast_update_status_completed")) {
                    if (videoDatabase == null)
                        videoDatabase = new Video_Database(mActivity, "simulation.db", null, 1);
                    if (intent.getStringExtra("video_id") != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getId().equals(intent.getStringExtra("video_id"))) {
                                list.get(i).setStatus("1");
                            }
                            // Runs for every index in the loop, matched or not, so every row is
                            // rebound, not just the one whose status changed.
                            mVideoLibraryAdapter.notifyItemChanged(i);
                        }
                    } else {
                        list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
                        mVideoLibraryAdapter = new VideoLibraryAdapter(list, VideoLibraryFragment.this, mActivity, showCheck);
                        recyclerView.setAdapter(mVideoLibraryAdapter);
                    }

                    // Queues MyService again when either network preference is "on" or the
                    // app-wide queue still holds videos.
                    if (AppSharedPreference.getPreferences(mActivity, "PrefVC_Wifi_Status").equalsIgnoreCase("on") ||
                            AppSharedPreference.getPreferences(mActivity, "PrefVC_Cellular_Status").equalsIgnoreCase("on")
                            || NorroZaApp.getInstance().mVideoArrayList.size() > 0) {
                        MyService.enqueueWork(mActivity, new Intent(mActivity, MyService.class));
                    }

                    // Runs the auto-delete pass last, so when auto-delete is on and playback is
                    // off, the row just set to "1" is removed from the database and the list.
                    deleteUploadedData();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * For a given video_id, the row gets status "5" when the queue is empty or that id heads the
     * queue, and "2" otherwise; each choice is written to the list and to both database updates.
     */
    private final BroadcastReceiver updateStatusUploading = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {

            try {
                Log.e(TAG, "updateStatusUploading called");
                // The database is created before the action is checked, so it exists for both
                // branches below.
                if (videoDatabase == null)
                    videoDatabase = new Video_Database(mActivity, "simulation.db", null, 1);
                if (intent.getAction().equalsIgnoreCase("broadcast_update_status_uploading")) {
                    if (intent.getStringExtra("video_id") != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getId().equals(intent.getStringExtra("video_id"))) {
                                // Worked case: with queue [A, B], resumeUpload broadcasts A then
                                // B; A matches the head and becomes "5", B does not and becomes
                                // "2".
                                if (NorroZaApp.getInstance().mVideoArrayList.size() > 0) {
                                    if (NorroZaApp.getInstance().mVideoArrayList.get(0).getId().equals(intent.getStringExtra("video_id"))) {
                                        list.get(i).setStatus("5");
                                        videoDatabase.Update_add_video_data("5", intent.getStringExtra("video_id"));
                                        videoDatabase.set_complete_status(intent.getStringExtra("video_id"), "5");
                                        mVideoLibraryAdapter.notifyItemChanged(i);
                                    } else {
                                        list.get(i).setStatus("2");
                                        videoDatabase.Update_add_video_data("2", intent.getStringExtra("video_id"));
                                        videoDatabase.set_complete_status(intent.getStringExtra("video_id"), "2");
                                        mVideoLibraryAdapter.notifyItemChanged(i);
                                        // The "2" and empty-queue branches stop at the first
                                        // matching row; the head-of-queue branch above lets the
                                        // loop continue to later rows.
                                        return;
                                    }
                                } else {
                                    list.get(i).setStatus("5");
                                    videoDatabase.Update_add_video_data("5", intent.getStringExtra("video_id"));
                                    videoDatabase.set_complete_status(intent.getStringExtra("video_id"), "5");
                                    mVideoLibraryAdapter.notifyItemChanged(i);
                                    return;
                                }
                            }
                        }
                    } else {
                        // Without a video_id the handler falls back to a full reload from the
                        // database.
                        list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
                        mVideoLibraryAdapter = new VideoLibraryAdapter(list, VideoLibraryFragment.this, mActivity, showCheck);
                        recyclerView.setAdapter(mVideoLibraryAdapter);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Mirror of showCheckReceiver: rebinds the current rows with check boxes off, reading the
     * database only when the list is empty.
     */
    private final BroadcastReceiver hideCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {

            try {
                Log.e(TAG, "hideCheckReceiver called");
                if (intent.getAction().equalsIgnoreCase("broadcast_hide_check")) {
                    showCheck = false;
                    if (videoDatabase == null)
                        videoDatabase = new Video_Database(mActivity, "simulation.db", null, 1);
                    if (list.size() == 0)
                        list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
                    mVideoLibraryAdapter = new VideoLibraryAdapter(list, VideoLibraryFragment.this, mActivity, showCheck);
                    recyclerView.setAdapter(mVideoLibraryAdapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Deletes every checked row and its bookmarks, drops it from the upload queue, stops MyService
     * if that row has status "5", then reloads and reports the pending count.
     */
    private final BroadcastReceiver deleteRecordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {

            try {
                Log.e(TAG, "deleteRecordReceiver called");

                if (intent.getAction().equalsIgnoreCase("broadcast_delete_checked")) {
                    if (videoDatabase == null)
                        videoDatabase = new Video_Database(mActivity, "simulation.db", null, 1);

                    // The size is taken before any reload, so when the list was empty it is
                    // refilled but size stays 0 and nothing is deleted in this pass.
                    int size = list.size();
                    if (size == 0)
                        list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));

                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            if (list.get(i).isChecked()) {
                                ArrayList<M_Video> mVideoArrayList = NorroZaApp.getInstance().mVideoArrayList;
                                if (mVideoArrayList.size() > 0) {
                                    for (int j = 0; j < mVideoArrayList.size(); j++) {
                                        if (mVideoArrayList.get(j).getId().equals(list.get(i).getId())) {
                                            // Removes only the first queue entry with a matching
                                            // id, since the inner loop breaks right after the
                                            // removal.
                                            NorroZaApp.getInstance().mVideoArrayList.remove(j);
                                            break;
                                        }
                                    }
                                }
                                if (list.get(i).getStatus().equals("5") && Utils.isMyServiceRunning(MyService.class, mActivity)) {
                                    mActivity.stopService(new Intent(mActivity, MyService.class));
                                }
                                videoDatabase.delete_video_data_by_id(list.get(i).getId());
                                videoDatabase.delete_bookmark_data_by_video_id(list.get(i).getId());
                            }
                        }
                    }

                    // Reloads after the deletions so the list and adapter show only what is left
                    // in the database.
                    list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
                    if (list.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        lin_nothingToShow.setVisibility(View.GONE);
                        mVideoLibraryAdapter = new VideoLibraryAdapter(list, VideoLibraryFragment.this, mActivity, showCheck);
                        recyclerView.setAdapter(mVideoLibraryAdapter);
                        // With rows left and no service running, upload work is queued again, for
                        // instance after a delete stopped the service for a row with status "5".
                        if (!Utils.isMyServiceRunning(MyService.class, mActivity)) {
                            MyService.enqueueWork(mActivity, new Intent(mActivity, MyService.class));
                        }
                    } else {
                        // With no rows left, edit mode is reset: the edit button is hidden,
                        // relabelled to its edit text, and broadcast_hide_check turns check boxes
                        // off here too.
                        recyclerView.setVisibility(View.GONE);
                        lin_nothingToShow.setVisibility(View.VISIBLE);
                        mToolbarEdit.setVisibility(View.GONE);
                        mToolbarEdit.setText(getResources().getString(R.string.action_edit));
                        Intent intentw = new Intent("broadcast_hide_check");
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intentw);
                    }

                    // Reports the database's pending count on broadcast_profile_call under
                    // pending_count, reading the user ID through the receiver's own context.
                    int pending = videoDatabase.getPending(AppSharedPreference.getPreferences(mContext, "PrefVC_UserID"));
                    Intent intentw = new Intent("broadcast_profile_call");
                    intentw.putExtra("pending_count", pending);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentw);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unregisters through the manager saved in onResume; the flag is cleared first, so even if an
     * unregister call throws, the next onResume registers again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (receiver_registered) {
                receiver_registered = false;
                mLocalBroadcastManager.unregisterReceiver(showCheckReceiver);
                mLocalBroadcastManager.unregisterReceiver(hideCheckReceiver);
                mLocalBroadcastManager.unregisterReceiver(deleteRecordReceiver);
                mLocalBroadcastManager.unregisterReceiver(updateData);
                mLocalBroadcastManager.unregisterReceiver(updateStatusCompleted);
                mLocalBroadcastManager.unregisterReceiver(updateStatusUploading);
                NorroZaApp.getInstance().setConnectivityListener(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The percentage is reset to 0 before the UI-thread task recomputes it from
     * NorroZaApp.upSpeed.
     */
    public void updateProgress() {
        if (MyService.getInstance().mVideoManager != null) {

            MyService.getInstance().mVideoManager.percentage = 0;

            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The fileLength guard keeps the division below from dividing by zero before
                    // the file length is known.
                    if (MyService.getInstance().mVideoManager.fileLength > 0L) {
                        MyService.getInstance().mVideoManager.totalBytes = NorroZaApp.getInstance().upSpeed;
                        // Bytes are multiplied by 100 in long arithmetic before dividing, so
                        // 2,500,000 sent of 10,000,000 gives 250,000,000 / 10,000,000 = 25;
                        // dividing first would give 0.
                        MyService.getInstance().mVideoManager.percentage = (int) ((MyService.getInstance().mVideoManager.totalBytes * 100L) / MyService.getInstance().mVideoManager.fileLength);

                        Log.e("VideoManager", "totalBytes----" + MyService.getInstance().mVideoManager.totalBytes + "   fileLength----" + MyService.getInstance().mVideoManager.fileLength + "\n Percentage--" + MyService.getInstance().mVideoManager.percentage);

                        try {
                            // Reports the percentage for this video id on broadcast_show_progress
                            // for any list that shows per-row progress.
                            Intent intent = new Intent("broadcast_show_progress");
                            intent.putExtra("video_id", MyService.getInstance().mVideoManager.mVideoId);
                            intent.putExtra("progress", MyService.getInstance().mVideoManager.percentage);
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // While upload_in_progress is set, the service notification's bar is
                        // updated out of 100; otherwise every notification of that manager is
                        // cancelled.
                        if (NorroZaApp.getInstance().upload_in_progress) {
                            NorroZaApp.getInstance().myService.builder.setProgress(100, MyService.getInstance().mVideoManager.percentage, false);
                            NorroZaApp.getInstance().myService.mNM.notify(NorroZaApp.getInstance().myService.NOTIFICATION, NorroZaApp.getInstance().myService.builder.build());
                        } else {
                            NorroZaApp.getInstance().myService.complete = false;
                            NorroZaApp.getInstance().myService.mNM.cancelAll();
                        }

                        // Acts once per finished file: fileUploaded is reset right away, so later
                        // ticks at 100 percent skip this block until the flag is set again.
                        if (MyService.getInstance().mVideoManager.percentage >= 100 && NorroZaApp.getInstance().upload_in_progress) {
                            if (NorroZaApp.getInstance().fileUploaded) {
                                ((DashboardActivity) mActivity).unregisterListener();
                                NorroZaApp.getInstance().fileUploaded = false;

                                // The Handler is created inside the UI-thread task, so the delayed
                                // work also runs on the main thread, one second later, before the
                                // listener is registered again.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        NorroZaApp.getInstance().myService.complete = false;
                                        NorroZaApp.getInstance().myService.upload_Video(MyService.getInstance().mVideoManager.mFileName, MyService.getInstance().mVideoManager.mVideoId);

                                        //Update Notification
                                        NotificationCompat.Builder builder = NorroZaApp.getInstance().myService.builder;
                                        builder.setContentText("Upload finished");
                                        // Removes the progress bar
                                        builder.setProgress(0, 0, false);
                                        NorroZaApp.getInstance().myService.mNM.notify(NorroZaApp.getInstance().myService.NOTIFICATION, NorroZaApp.getInstance().myService.builder.build());
                                        ((DashboardActivity) mActivity).registerListener();
                                    }
                                }, 1000L);
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Runs only when playback is off and the PrefVC_AutoDelete_Status preference is "on"; it
     * deletes rows with status "1" and their bookmarks, then reloads and reports the pending
     * count.
     */
    private void deleteUploadedData() {

        if (!NorroZaApp.getInstance().playback && AppSharedPreference.getPreferences(mActivity, "PrefVC_AutoDelete_Status").equalsIgnoreCase("on")) {

            if (videoDatabase == null)
                videoDatabase = new Video_Database(mActivity, "simulation.db", null, 1);
            list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
            if (list.size() > 0) {
                // Loops over the in-memory result, which database deletes do not shrink, so
                // stepping by index visits each loaded row exactly once.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getStatus().equals("1")) {
                        videoDatabase.delete_video_data_by_id(list.get(i).getId());
                        videoDatabase.delete_bookmark_data_by_video_id(list.get(i).getId());
                    }
                }
            }

            list = videoDatabase.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
            if (list.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                lin_nothingToShow.setVisibility(View.GONE);
                mVideoLibraryAdapter = new VideoLibraryAdapter(list, VideoLibraryFragment.this, mActivity, showCheck);
                recyclerView.setAdapter(mVideoLibraryAdapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                lin_nothingToShow.setVisibility(View.VISIBLE);
                mToolbarEdit.setVisibility(View.GONE);
                mToolbarEdit.setText(getResources().getString(R.string.action_edit));
                Intent intentw = new Intent("broadcast_hide_check");
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intentw);

            }
            int pending = videoDatabase.getPending(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));
            Intent intent = new Intent("broadcast_profile_call");
            intent.putExtra("pending_count", pending);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

        }

    }

    /**
     * Stops MyService and parks its work, with two cases depending on whether the app-wide queue
     * is empty.
     */
    private void terminateUpload() {

        try {
            if (Utils.isMyServiceRunning(MyService.class, mActivity)) {
                if (Utils.isMyServiceRunning(MyService.class, mActivity)) {
                    mActivity.stopService(new Intent(mActivity, MyService.class));
                }
                if (Utils.isMyServiceRunning(MyService.class, mActivity)) {
                    mActivity.stopService(new Intent(mActivity, MyService.class));
                }

                // Empty queue: each database row with status "5" is set to "4", the forceupload
                // preference is set, and a matching M_Video with status "4" is added to the queue.
                if (NorroZaApp.getInstance().mVideoArrayList.size() == 0) {
                    Video_Database database = new Video_Database(mActivity, "simulation.db", null, 1);
                    // This local list shadows the field, so the displayed rows stay as they are
                    // until the broadcast_update_record below makes updateData reload them.
                    ArrayList<M_Video_grid> list = database.get_videos(AppSharedPreference.getPreferences(mActivity, "PrefVC_UserID"));

                    if (list.size() > 0) {
                        M_Video mVideo;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getStatus().equals("5")) {
                                AppSharedPreference.setPreference(mActivity, "forceupload", "ForceUpload");
                                database.Update_add_video_data("4", list.get(i).getId());
                                database.set_complete_status(list.get(i).getId(), "4");
                                mVideo = new M_Video();
                                mVideo.setStatus("4");
                                mVideo.setId(list.get(i).getId());
                                mVideo.setSession_path(list.get(i).getSession_path());
                                mVideo.setSession_name(list.get(i).getSession_name());
                                // The queue grows inside this loop, so from the second added video
                                // on, the contains check keeps an id from being queued twice; two
                                // rows X and Y at "5" yield queue [X, Y].
                                if (NorroZaApp.getInstance().mVideoArrayList.size() > 0) {
                                    if (!contains(NorroZaApp.getInstance().mVideoArrayList, mVideo.getId())) {
                                        NorroZaApp.getInstance().mVideoArrayList.add(mVideo);
                                    }
                                } else {
                                    NorroZaApp.getInstance().mVideoArrayList.add(mVideo);
                                }
                            }

                        }
                    }
                    Intent intent = new Intent("broadcast_update_record");
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

                } else {
                    // Non-empty queue: only the database is rewritten, "5" or "4" to "4" and "2"
                    // to "0", while the status held by each queued object stays as it was.
                    if (NorroZaApp.getInstance().mVideoArrayList.size() > 0) {

                        for (int i = 0; i < NorroZaApp.getInstance().mVideoArrayList.size(); i++) {
                            if (NorroZaApp.getInstance().mVideoArrayList.get(i).getStatus().equals("5") ||
                                    NorroZaApp.getInstance().mVideoArrayList.get(i).getStatus().equals("4")) {

                                videoDatabase.Update_add_video_data("4", NorroZaApp.getInstance().mVideoArrayList.get(i).getId());
                                videoDatabase.set_complete_status(NorroZaApp.getInstance().mVideoArrayList.get(i).getId(), "4");

                            } else if (NorroZaApp.getInstance().mVideoArrayList.get(i).getStatus().equals("2")) {
                                videoDatabase.Update_add_video_data("0", NorroZaApp.getInstance().mVideoArrayList.get(i).getId());
                                videoDatabase.set_complete_status(NorroZaApp.getInstance().mVideoArrayList.get(i).getId(), "0");
                            }

                        }

                        Intent intent = new Intent("broadcast_update_record");
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With queued videos, sends one broadcast_update_status_uploading per id in queue order, so
     * the head becomes "5" and the others "2", then queues MyService if it is not running.
     */
    private void resumeUpload() {
        try {
            if (NorroZaApp.getInstance().mVideoArrayList.size() > 0) {
                for (int i = 0; i < NorroZaApp.getInstance().mVideoArrayList.size(); i++) {
                    Intent intent = new Intent("broadcast_update_status_uploading");
                    intent.putExtra("video_id", NorroZaApp.getInstance().mVideoArrayList.get(i).getId());
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                }
                if (!Utils.isMyServiceRunning(MyService.class, mActivity)) {
                    MyService.enqueueWork(mActivity, new Intent(mActivity, MyService.class));
                }
            } else {
                // With an empty queue, work is queued only if a network preference is "on" and no
                // upload is in progress.
                if (NorroZaApp.getInstance().mVideoArrayList.size() == 0) {
                    if (AppSharedPreference.getPreferences(mActivity, "PrefVC_Wifi_Status").equalsIgnoreCase("on") ||
                            AppSharedPreference.getPreferences(mActivity, "PrefVC_Cellular_Status").equalsIgnoreCase("on")) {
                        if (!NorroZaApp.getInstance().upload_in_progress) {
                            MyService.enqueueWork(mActivity, new Intent(mActivity, MyService.class));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by id equality over the given list; an empty list returns false.
     */
    boolean contains(ArrayList<M_Video> list, String id) {
        for (M_Video object : list) {
            if (object.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }


}
