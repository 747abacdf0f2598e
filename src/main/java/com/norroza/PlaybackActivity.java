/*
 * Plays a local video file with ExoPlayer, showing a seek bar and time labels that a one-second
 * handler task keeps current, and lets the user save the current frame as a JPEG bookmark in the
 * video database. onCreate must run first: it binds views, loads the video row and its bookmarks,
 * reads frame size and rotation metadata, and then calls playVideo, which creates the player the
 * other methods use. Accelerometer readings choose among a portrait layout and two sideways
 * layouts. Each layout rotates the player view, repositions the overlay controls, and calls
 * setLandscape or setPortrait, which swap the view's width and height once per change through
 * shared flags. A local broadcast can mark the video completed, which hides the bookmark button,
 * and closing the screen saves bookmark descriptions and broadcasts a record update.
 */
package com.norroza;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norroza.adapters.VideoBookmarkAdapter;
import com.norroza.customviews.CustomTextView;
import com.norroza.database.Video_Database;
import com.norroza.model.M_Video;
import com.norroza.model.M_Video_bookmark;
import com.norroza.utils.DialogFactory;
import com.norroza.utils.Globals;
import com.norroza.utils.ScreenshotDetectionDelegate;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Implements the screenshot listener so the delegate built below can report captures to
 * onScreenCaptured, or a missing permission to onScreenCapturedWithDeniedPermission, between
 * onStart and onStop.
 */
public class PlaybackActivity extends AppCompatActivity implements ScreenshotDetectionDelegate.ScreenshotDetectionListener {

    public static final String LOGTAG = "CUSTOM_VIDEO_PLAYER";
    /**
     * Request code passed by requestReadExternalStoragePermission and matched in
     * onRequestPermissionsResult to pick out that permission's answer.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 3009;
    Context context = this;
    @BindView(R.id.video_player_view)
    PlayerView video_player_view;
    @BindView(R.id.img_play_pause)
    ImageView img_play_pause;
    @BindView(R.id.img_close)
    ImageView img_close;
    @BindView(R.id.seekbar_play)
    SeekBar seekPlayerProgress;
    @BindView(R.id.tv_play_start)
    TextView tv_play_start;
    @BindView(R.id.tv_play_end)
    TextView tv_play_end;
    @BindView(R.id.rl_bookmark_details)
    RelativeLayout rl_bookmark_details;
    @BindView(R.id.tv_bookmark_count)
    CustomTextView tv_bookmark_count;

    @BindView(R.id.fl_toast)
    FrameLayout fl_toast;
    @BindView(R.id.fl_bookmark)
    FrameLayout fl_bookmark;
    /**
     * Not bound by ButterKnife; onCreate looks it up before it registers the sensor listener, so
     * the rotation methods find it already set.
     */
    RelativeLayout rl_player_control;
    /**
     * A new dialog is built on each showBookmarkDialog call. It is null before the first one,
     * which is why deleteBookmark, seekToPosition and the status receiver check it and isShowing
     * before touching the list views.
     */
    Dialog bookmarkDialog;
    VideoBookmarkAdapter videoBookmarkAdapter;
    /**
     * Opened on the same url in onCreate, used there for the frame size and rotation, later for
     * bookmark frame grabs, and released in onDestroy.
     */
    MediaMetadataRetriever mediaMetadataRetriever;
    ListView bookmark_list;
    LinearLayout lin_nothingToShow;
    RecyclerView rv_list;
    Video_Database video_database;
    /**
     * Set to true by the sort comparator when it sees a first label longer than six characters,
     * such as the seven-character "1:00:00". It is never set back, and showBookmarkDialog passes
     * it to the adapter.
     */
    boolean show_fullwidth;
    /**
     * Video id from the "id" extra; it selects the database row and its bookmarks, and a
     * completed-status broadcast only changes this screen when its id matches.
     */
    String id;
    SharedPreferences preferences;
    /**
     * Frame size in pixels read from metadata in onCreate; if the width or height key is missing
     * they keep their zero start values.
     */
    int mVideoWidth = 0,
            mVideoHeight = 0;
    LinearLayout[] array_rr = new LinearLayout[2];
    ImageView playback_img_back_bookmark;
    Display currentDisplay;
    LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Ensures onResume registers the status receiver only once and onDestroy unregisters it only
     * if it was registered.
     */
    boolean receiver_registered;
    /**
     * Stored by the status receiver for any incoming id, matching or not, so onDestroy re-sends
     * the last one it heard.
     */
    String videoId;
    private boolean statusCompleted;
    /**
     * Pixel sizes resolved once in onCreate from dimension resources; tablets read a different
     * resource for each field, so layout code uses these fields instead of fixed numbers.
     */
    int  dp_10, dp_100, dp_180, dp_265, dp_80, dp_45, dp_140,
            dp_35, dp_30, dp_25, dp_20, dp_15, dp_8, dp_5, dp_3,dp_40;
    private ExoPlayer player;
    /**
     * Mirrors the playWhenReady value that setPlayPause last set. While it is false, the progress
     * task stops rescheduling itself.
     */
    private boolean isPlaying = false;
    /**
     * Keeps the automatic start in the READY handler to the first READY state after prepare.
     */
    private boolean isPlayedOnce = false;
    /**
     * landscape_changed and portrait_changed make setLandscape and setPortrait swap the view size
     * once per orientation change. originially_portrait comes from the rotation metadata and stops
     * setPortrait from swapping a view that is already portrait-sized.
     */
    private boolean landscape_changed, portrait_changed, originially_landscape, originially_portrait;
    private Handler handler;
    private Animation fade_in, fade_out;
    private final String TAG = PlaybackActivity.class.getName();
    private Boolean isFabOpen = true;
    private AppCompatActivity mActivity = this;

    public ArrayList<M_Video> array_info_data = new ArrayList<>();
    public ArrayList<M_Video_bookmark> array_bookmark_data = new ArrayList<>();
    String b_duration;
    int onclicl = 1;
    String bookmarktest = "";

    private int duration = 0;
    /**
     * Last rotation applied to the player view: 0 for portrait, 90 for leftRotation, 270 for
     * rightRotation.
     */
    int orientationAngle=0;


    /**
     * Built with this activity as both host and listener; detection runs only between onStart and
     * onStop.
     */
    private ScreenshotDetectionDelegate screenshotDetectionDelegate = new ScreenshotDetectionDelegate(this, this);

    /**
     * Added to the player in playVideo; only the state callback changes anything, and the others
     * just log.
     */
    private Player.Listener eventListener = new Player.Listener() {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do nothing.
            Log.e(TAG, "onLoadingChanged");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.e(TAG, "onPlayerStateChanged: playWhenReady = " + String.valueOf(playWhenReady)
                    + " playbackState = " + playbackState);
            switch (playbackState) {
                // At the end of the video, setPlayPause(false) shows the play icon and makes the
                // progress task stop at its next run. The player is then rewound so that pressing
                // play starts from the beginning.
                case Player.STATE_ENDED:
                    Log.e(TAG, "Playback ended!");
                    setPlayPause(false);
                    player.seekTo(0L);
                    // Stop playback and return to start position
                    seekPlayerProgress.setProgress(0);
                    break;
                case Player.STATE_READY:
                    Log.e(TAG, "ExoPlayer ready! pos: " + player.getCurrentPosition()
                            + " max: " + stringForTime((int) player.getDuration()));
                    // Only the first READY after prepare turns playWhenReady on. Later READY
                    // states, after a seek or buffering, leave the user's play or pause choice
                    // unchanged.
                    if (!isPlayedOnce) {
                        isPlayedOnce = isPlaying = true;
                        player.setPlayWhenReady(isPlaying);
                    }
                    // Each READY refreshes the labels and seek bar maximum now that the duration
                    // is known, and starts a new progress task.
                    setProgress();
                    break;
                case Player.STATE_BUFFERING:
                    Log.e(TAG, "Playback buffering!");
                    break;
                case Player.STATE_IDLE:
                    Log.e(TAG, "ExoPlayer idle!");
                    break;
            }
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            Log.e(TAG, "onTracksChanged");
        }

        @Override
        public void onPlayerError(PlaybackException err) {
            Log.e(TAG, "onPlaybackError: " + err.getMessage());
        }

    };
    /**
     * Uses the accelerometer's x (values[0]) and y (values[1]) in m/s². Gravity of about 9.8 shows
     * up on whichever axis points up. For example, an upright phone gives about x=0, y=9.8 and
     * gets portrait(), while a phone turned onto its side gives about x=9.8, y=0 and gets
     * leftRotation().
     */
    private SensorEventListener mEventListener = new SensorEventListener() {
        int orientation = -1;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Branches are tested in order and the first match wins. x=-9.81, y=0 fails the first
            // two and reaches rightRotation. A flat or half-tilted reading such as x=-5, y=5
            // matches none and keeps the current layout. Every matching reading applies its layout
            // again, and the flags in setLandscape and setPortrait stop the size swap from
            // repeating.
            if ((event.values[0] >= 9)
                    && (event.values[1] >= -1.9)) { // Left rotation
                leftRotation();

            } else if ((event.values[0] >= -8.57)
                    && (event.values[1] <= -9.8)) {
                // Device held upside down: layout is left unchanged
            } else if ((event.values[0] <= -9.8)
                    && (event.values[1] >= -1.9)) { // Right rotation
                rightRotation();

            } else if ((event.values[0] <= 0)
                    && (event.values[1] >= 9)) { // Upright portrait
                portrait();


            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    /**
     * Listens for the completed-status action. Intents without a video_id are ignored. For this
     * screen's id, it marks the loaded row's status "1", the same value onCreate checks to hide
     * the bookmark button, and refreshes an open bookmark list. Any exception is only logged.
     */
    private final BroadcastReceiver updateStatusCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.e(TAG, "updateStatusCompleted called");
                if (intent.getAction().equalsIgnoreCase("broadcast_update_status_completed")) {
                    if (intent.getStringExtra("video_id") != null) {
                        videoId = intent.getStringExtra("video_id");
                        statusCompleted = true;
                        // statusCompleted and videoId are already set above whatever the id, but
                        // only a matching id changes this screen's views.
                        if (id.equals(videoId)) {
                            array_info_data.get(0).setStatus("1");
                            fl_bookmark.setVisibility(View.INVISIBLE);
                            if (bookmarkDialog != null && bookmarkDialog.isShowing()) {
                                if (array_bookmark_data.size() > 0) {
                                    videoBookmarkAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The seek bar counts whole seconds. The maximum set here uses whatever duration the player
     * reports right after prepare, and setProgress sets it again at each READY state.
     */
    private void initSeekBar() {
        seekPlayerProgress.requestFocus();
        seekPlayerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }

                // Turns seconds back into milliseconds: dragging to 75 seeks to 75000 ms.
                player.seekTo(progress * 1000);
            }
        });

        seekPlayerProgress.setMax(0);
        seekPlayerProgress.setMax((int) player.getDuration() / 1000);
    }

    /**
     * Layout for the device turned one way onto its side. Fresh layout params place the close
     * button, bookmark button, toast, details bar and control bar, and then the overlays and the
     * player view are turned 90 degrees. The negative margins push each bar's unrotated box partly
     * past the parent's edge before the rotation turns it about its centre.
     */
    private void leftRotation() {

            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(dp_25,
                    dp_25);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeParams.setMargins(dp_10, dp_10, dp_10, dp_10);
            img_close.setLayoutParams(relativeParams);
            img_close.invalidate();
            RelativeLayout.LayoutParams relativeParamsFL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    dp_35);
            relativeParamsFL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeParamsFL.addRule(RelativeLayout.CENTER_VERTICAL);
            // Tablets and phones get different offsets here and in the blocks below, matching the
            // different dimension resources loaded in onCreate.
            if (NorroZaApp.getInstance().isTablet) {
                relativeParamsFL.setMargins(-dp_15, 0, 0, 0);
            } else {
                relativeParamsFL.setMargins(-dp_10, 0, 0, 0);
            }
            fl_bookmark.setLayoutParams(relativeParamsFL);
            fl_bookmark.invalidate();

            RelativeLayout.LayoutParams relativeParamsFl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    dp_30);
            relativeParamsFl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeParamsFl.addRule(RelativeLayout.CENTER_VERTICAL);
            if (NorroZaApp.getInstance().isTablet) {
                relativeParamsFl.setMargins(dp_40, 0, 0, 0);
            } else {
                relativeParamsFl.setMargins(dp_45, 0, 0, 0);
            }
            fl_toast.setLayoutParams(relativeParamsFl);
        fl_toast.invalidate();



            RelativeLayout.LayoutParams relativeParamsDetails = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dp_30);
            relativeParamsDetails.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (NorroZaApp.getInstance().isTablet) {
                relativeParamsDetails.setMargins(-dp_265, 0, dp_140, 0);
            } else {
                relativeParamsDetails.setMargins(-dp_265, 0, 0, 0);
            }
            relativeParamsDetails.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_bookmark_details.setPadding(dp_5, dp_5, dp_5, dp_5);
            rl_bookmark_details.setLayoutParams(relativeParamsDetails);
            rl_bookmark_details.invalidate();

            RelativeLayout.LayoutParams relativeParamsControl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dp_20);
            relativeParamsControl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (NorroZaApp.getInstance().isTablet) {
            relativeParamsControl.setMargins(-dp_180, 0, dp_100, 0);
        }else {
            relativeParamsControl.setMargins(-dp_180, 0, -dp_45, 0);
        }
            relativeParamsControl.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_player_control.setLayoutParams(relativeParamsControl);
            rl_player_control.invalidate();

            // The overlays rotate over 50 ms, while the player view is turned at once and then
            // resized by setLandscape.
            fl_bookmark.animate().rotation(90).setDuration(50).start();
            fl_toast.animate().rotation(90).setDuration(50).start();
            rl_player_control.animate().rotation(90).setDuration(50).start();
            rl_bookmark_details.animate().rotation(90).setDuration(50).start();
            orientationAngle = 90;
            video_player_view.setRotation(90);
            setLandscape();
        }


    /**
     * Builds a new ExoPlayer, attaches the state listener and the view, and plays the file named
     * by the "url" extra through a file data source. Any exception is only logged, which leaves
     * the screen without a playing video.
     */
    private void playVideo() {
        try {
            video_player_view.hideController();
            video_player_view.requestFocus();

            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            player.addListener(eventListener);
            video_player_view.setPlayer(player);

            final DataSpec dataSpec = new DataSpec(Uri.parse(getIntent().getStringExtra("url")));

            final FileDataSource fileDataSource = new FileDataSource();
            try {
                // The file is opened before the media source is built because getUri below returns
                // the URI given at open time. A failed open is only logged.
                fileDataSource.open(dataSpec);
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }

            // The factory returns the one data source opened above every time it is asked, rather
            // than creating a new one.
            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return fileDataSource;
                }
            };

            MediaSource mediaSource = new ProgressiveMediaSource.Factory(
                    dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(fileDataSource.getUri()));
            // Prepares with the source, but playback starts only when the first READY state turns
            // playWhenReady on.
            player.prepare(mediaSource);
            initSeekBar();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void requestReadExternalStoragePermission() {
        androidx.core.app.ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION
        );
    }

    /**
     * Mirror image of leftRotation for the other side. Parent-right rules and swapped margins are
     * used, the bookmark button sits above the control bar, the overlays turn -90 degrees, and the
     * player view is set to 270, which points the same way as -90.
     */
    private void rightRotation() {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(dp_25,
                    dp_25);
            relativeParams.setMargins(dp_10, dp_10, dp_10, dp_10);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            img_close.setLayoutParams(relativeParams);
            img_close.invalidate();


            RelativeLayout.LayoutParams relativeParamsFL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    dp_35);
            relativeParamsFL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParamsFL.addRule(RelativeLayout.CENTER_VERTICAL);
            if (NorroZaApp.getInstance().isTablet) {
                relativeParamsFL.setMargins(0, 0, -dp_15, -dp_25);
            } else {
                relativeParamsFL.setMargins(0, 0, -dp_10, -dp_25);
            }
            relativeParamsFL.addRule(RelativeLayout.ABOVE, R.id.rl_player_control);
            fl_bookmark.setLayoutParams(relativeParamsFL);
            fl_bookmark.invalidate();

            RelativeLayout.LayoutParams relativeParamsFl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    dp_30);
            relativeParamsFl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParamsFl.addRule(RelativeLayout.CENTER_VERTICAL);
        if (NorroZaApp.getInstance().isTablet) {
            relativeParamsFl.setMargins(0, 0, dp_40, 0);
        }else {
            relativeParamsFl.setMargins(0, 0, dp_45, 0);
        }
        fl_toast.setLayoutParams(relativeParamsFl);
        fl_toast.invalidate();
        RelativeLayout.LayoutParams relativeParamsDetails = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dp_30);
            relativeParamsDetails.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParamsDetails.addRule(RelativeLayout.CENTER_VERTICAL);
        if (NorroZaApp.getInstance().isTablet) {
            relativeParamsDetails.setMargins(dp_140, 0, -dp_265, 0);
        }else {
            relativeParamsDetails.setMargins(0, 0, -dp_265, 0);
        }
            rl_bookmark_details.setPadding(dp_5, dp_5, dp_5, dp_5);
            rl_bookmark_details.setLayoutParams(relativeParamsDetails);
            rl_bookmark_details.invalidate();

            RelativeLayout.LayoutParams relativeParamsControl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParamsControl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (NorroZaApp.getInstance().isTablet) {
            relativeParamsControl.setMargins(dp_100, 0, -dp_180, 0);
        }else {
            relativeParamsControl.setMargins(-dp_45, 0, -dp_180, 0);
        }
            relativeParamsControl.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_player_control.setLayoutParams(relativeParamsControl);
            rl_player_control.invalidate();

            fl_bookmark.animate().rotation(-90).setDuration(50).start();
            fl_toast.animate().rotation(-90).setDuration(50).start();
            rl_player_control.animate().rotation(-90).setDuration(50).start();
            rl_bookmark_details.animate().rotation(-90).setDuration(50).start();
            video_player_view.setRotation(270);
            orientationAngle = 270;
            setLandscape();

    }

    private void setFitToFillAspectRatio() {
        if (player != null) {
            int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
            int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();

            ViewGroup.LayoutParams videoParams = video_player_view.getLayoutParams();
            if (mVideoWidth > mVideoHeight) {
                videoParams.width = width;
                videoParams.height = width * mVideoHeight / mVideoWidth;
            } else {
                videoParams.width = height * mVideoWidth / mVideoHeight;
                videoParams.height = height;

            }
            Log.e(TAG, "videoParams.height ----" + videoParams.height);
            Log.e(TAG, "videoParams.width ----" + videoParams.width);
            video_player_view.setLayoutParams(videoParams);

        }
    }

    /**
     * Swaps the view's measured width and height in its layout params, so that after the 90-degree
     * turn it fills the screen. For example, a 1080x1920 view becomes 1920 wide and 1080 high. It
     * runs only with a player and only once until setPortrait clears landscape_changed. It also
     * clears originially_portrait so that the next setPortrait swaps back.
     */
    private void setLandscape() {
         if (player != null && !landscape_changed) {
            landscape_changed = true;
            portrait_changed = false;
            originially_portrait = false;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) video_player_view.getLayoutParams();
            params.height = video_player_view.getWidth();
            params.width = video_player_view.getHeight();
            video_player_view.setLayoutParams(params);
            video_player_view.invalidate();

        }
    }

    /**
     * The only place that changes isPlaying besides the first READY. Pausing swaps to the play
     * icon. Playing also calls setProgress to restart the progress task, which stops itself while
     * paused.
     */
    private void setPlayPause(boolean play) {
        isPlaying = play;
        player.setPlayWhenReady(isPlaying);
        if (!isPlaying) {
            img_play_pause.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        } else {
            setProgress();
            img_play_pause.setImageResource(R.drawable.ic_pause_white_24dp);
        }
    }

    /**
     * Swaps width and height back once per change. It skips the swap while originially_portrait is
     * still set, because a view that started portrait-sized has nothing to undo.
     */
    private void setPortrait() {
        if (player != null && !portrait_changed) {
            portrait_changed = true;
            landscape_changed = false;
            if (!originially_portrait) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) video_player_view.getLayoutParams();
                params.height = video_player_view.getWidth();
                params.width = video_player_view.getHeight();
                video_player_view.setLayoutParams(params);
                video_player_view.invalidate();
            }
        }
    }
    // Update seek bar and timer

    private void setProgress() {
        seekPlayerProgress.setMax((int) player.getDuration() / 1000);
        tv_play_start.setText(stringForTime((int) player.getCurrentPosition()));
        tv_play_end.setText(stringForTime((int) player.getDuration()));

        if (handler == null) handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null && isPlaying) {
                    seekPlayerProgress.setMax((int) player.getDuration() / 1000);
                    int mCurrentPosition = (int) player.getCurrentPosition() / 1000;
                    seekPlayerProgress.setProgress(mCurrentPosition);
                    tv_play_start.setText(stringForTime((int) player.getCurrentPosition()));
                    tv_play_end.setText(stringForTime((int) player.getDuration()));
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    private void showReadExternalStoragePermissionDeniedMessage() {
        Toast.makeText(this, R.string.read_external_storage_permission_denied_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Formats milliseconds as "MM:SS" under an hour and "H:MM:SS" from an hour on. For example,
     * 75000 gives "01:15" and 3725000 gives "1:02:05". ClickImage parses these labels back, so the
     * two formats must stay in step.
     */
    private String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder;
        Formatter mFormatter;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Upright layout: all rotations go back to 0. The details bar sits at the bottom, the bookmark
     * button above it, and the toast and control bar above the bookmark button. setPortrait then
     * restores the view size.
     */
    private void portrait() {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(dp_25,
                    dp_25);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParams.setMargins(dp_10, dp_10, dp_10, dp_10);
            img_close.setLayoutParams(relativeParams);
            img_close.invalidate();
            RelativeLayout.LayoutParams relativeParamsFL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    dp_35);
            relativeParamsFL.setMargins(0, 0, 0, dp_10);
            relativeParamsFL.addRule(RelativeLayout.ABOVE, R.id.rl_bookmark_details);
            relativeParamsFL.addRule(RelativeLayout.CENTER_HORIZONTAL);
            fl_bookmark.setLayoutParams(relativeParamsFL);
            fl_bookmark.invalidate();


            RelativeLayout.LayoutParams relativeParamsFl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    dp_30);
            relativeParamsFl.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeParamsFl.addRule(RelativeLayout.ABOVE, R.id.fl_bookmark);
            relativeParamsFl.setMargins(0, 0, 0, dp_20);
            fl_toast.setLayoutParams(relativeParamsFl);
            fl_toast.invalidate();

            RelativeLayout.LayoutParams relativeParamsDetails = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dp_30);
            relativeParamsDetails.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeParamsDetails.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl_bookmark_details.setPadding(dp_5, dp_5, dp_5, dp_5);
            rl_bookmark_details.setLayoutParams(relativeParamsDetails);
            rl_bookmark_details.invalidate();

            RelativeLayout.LayoutParams relativeParamsControl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParamsControl.addRule(RelativeLayout.ABOVE, R.id.fl_bookmark);
            relativeParamsControl.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeParamsControl.setMargins(dp_10, 0, dp_10, 0);
            rl_player_control.setLayoutParams(relativeParamsControl);
            rl_player_control.invalidate();

            fl_bookmark.animate().rotation(0).setDuration(50).start();
            fl_toast.animate().rotation(0).setDuration(50).start();
            rl_player_control.animate().rotation(0).setDuration(50).start();
            rl_bookmark_details.animate().rotation(0).setDuration(50).start();
            video_player_view.setRotation(0);
            orientationAngle=0;
            setPortrait();



    }

    /**
     * Writes every bookmark's description in the list back to the database; the close button calls
     * it before releasing the player.
     */
    public void Update_Video_Information_data() {
        video_database.update_bookmark_description_all(array_bookmark_data);
    }

    /**
     * bookmark_pos is the database id to delete and pos is the index in the list. Nothing happens
     * unless the dialog is showing. An empty list swaps the recycler for the empty-state view, and
     * the count label always shows the new size.
     */
    public void deleteBookmark(String bookmark_pos, int pos) {

        try {
            if (bookmarkDialog != null && bookmarkDialog.isShowing()) {
                video_database.delete_bookmark_data_by_id(bookmark_pos);
                array_bookmark_data.remove(pos);
                if (array_bookmark_data.size() > 0) {
                    videoBookmarkAdapter.notifyDataSetChanged();
                } else {
                    rv_list.setVisibility(View.GONE);
                    lin_nothingToShow.setVisibility(View.VISIBLE);
                }
                tv_bookmark_count.setText(getString(R.string.bookmarks) + " " + "(" + array_bookmark_data.size() + ")" + " ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back goes through the close button's handler, so it saves descriptions, releases the player,
     * broadcasts the record update and finishes, just as closing does.
     */
    @Override
    public void onBackPressed() {
        try {
            img_close.performClick();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ButterKnife sends clicks from these four views here.
     */
    @OnClick({R.id.img_play_pause, R.id.img_close, R.id.rl_bookmark_details,R.id.fl_bookmark})
    public void onClickPer(View view) {
        switch (view.getId()) {
            case R.id.fl_bookmark:
                // The player reports milliseconds but the retriever expects microseconds, so 12500
                // ms becomes 12500000 µs. The single-argument getFrameAtTime returns the closest
                // sync frame, which may differ from the exact frame on screen.
                long time = TimeUnit.MILLISECONDS.toMicros(player.getCurrentPosition());
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(time);
                FileOutputStream fileOutputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    // Each bookmark image gets a unique name from the current millisecond time
                    // plus "bookmark.jpg" in the Globals video directory, saved as a JPEG at
                    // quality 100.
                    String timeStamp = System.currentTimeMillis() + "";
                    fileOutputStream = new FileOutputStream(
                            Globals.getInstance(mActivity).videoDirPath + File.separator + timeStamp + "bookmark.jpg");
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    String path = Globals.getInstance(mActivity).videoDirPath + File.separator + timeStamp + "bookmark.jpg";
                    Log.e("path", "" + path);
                    // The bookmark time is the start label's text, so it has the same format and
                    // may lag the real position by up to one progress tick.
                    b_duration = tv_play_start.getText().toString();
                    // Shows the toast overlay for one second.
                    fl_toast.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fl_toast.setVisibility(View.GONE);
                        }
                    }, 1000);

                    // Inserts the row and reloads the list before the count label reads its size,
                    // so the label includes the new bookmark.
                    setBookmarkdata(path, b_duration);
                    tv_bookmark_count.setText(getString(R.string.bookmarks) + " " + "(" + array_bookmark_data.size() + ")" + " ");

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Covers the error path where the buffered close above was skipped; closing a
                    // FileOutputStream that is already closed is allowed.
                    try {
                        if (fileOutputStream != null) fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.d("Log", "onPictureTaken - jpeg");

                break;
            case R.id.img_play_pause:
                setPlayPause(!isPlaying);
                break;
            case R.id.img_close:
                try {

                    // The order matters: descriptions are saved while the list is intact, the
                    // player is released, and the "broadcast_update_record" action goes out before
                    // finish. A failure at any step is logged and finish is skipped.
                    Update_Video_Information_data();
                    if (player != null) {
                        player.stop();
                        player.release();
                        player = null;
                    }
                    seekPlayerProgress.setProgress(0);
                    Intent intent = new Intent("broadcast_update_record");
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_bookmark_details:
                showBookmarkDialog();

                break;
        }
    }

    /**
     * Setup order: bind views, pick dimension sizes, load the video row and its bookmarks, read
     * metadata, find the remaining views, start the sensor, apply the rotation metadata, and only
     * then build the player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_playback_new);
        ButterKnife.bind(this);
        // This app-wide flag is true while this screen exists; onDestroy sets it back to false.
        NorroZaApp.getInstance().playback=true;
        // Each field is filled from a resource picked by device type; tablets read a different
        // resource for the same field name.
        if(NorroZaApp.getInstance().isTablet){
            dp_3 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_1);//3
            dp_5 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_3);//5
            dp_8 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_4);//8
            dp_10 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_5);//10
            dp_15 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_10);//15
            dp_20 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_15);//20
            dp_25 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_17);//25
            dp_30 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_18);//30
            dp_35 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_20);//35
            dp_40 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_25);//40
            dp_45 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_25);//45
            dp_80 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_50);//80
            dp_100 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_70);//100
            dp_140 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_98);//140
            dp_180 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_142);//180
            dp_265 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_192);//265

        }else {
            dp_3 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_3);//3
            dp_5 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_5);//5
            dp_8 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_8);//8
            dp_10 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_10);//10
            dp_15 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_15);//15
            dp_20 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_20);//20
            dp_25 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_25);//25
            dp_30 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_30);//30
            dp_35 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_35);//35
            dp_40 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_40);//40
            dp_45 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_45);//45
            dp_80 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_80);//80
            dp_140 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_140);//140
            dp_180 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_180);//180
            dp_265 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_265);//265

        }
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        id = intent.getStringExtra("id");

        // Opens the database by file name at schema version 1; the loaded row and bookmarks come
        // from it.
        video_database = new Video_Database(this, "simulation.db", null, 1);
        array_info_data.addAll(video_database.get_video_data_by_id(id));
        try {
            // Status "1" hides the bookmark button, the same value the status receiver writes. If
            // no row is found, get(0) throws, the exception is caught and finish is called.
            if (array_info_data.get(0).getStatus().equals("1")) {
                fl_bookmark.setVisibility(View.INVISIBLE);
            } else {
                fl_bookmark.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        array_bookmark_data.addAll(video_database.get_bookmarks_data_by_id(id));
        tv_bookmark_count.setText(getString(R.string.bookmarks) + " " + "(" + array_bookmark_data.size() + ")" + " ");

        img_play_pause.setImageResource(R.drawable.ic_pause_white_24dp);
        bookmark_list = findViewById(R.id.playback_bookmark_list);
        // Lets the list's child views take focus, since the items can contain focusable controls.
        bookmark_list.setItemsCanFocus(true);
        bookmark_list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // Read the video dimensions
        try {
            // parseInt on a missing key throws NumberFormatException, which is a kind of
            // IllegalArgumentException, so it is caught here and the frame size stays zero.
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(url);

            mVideoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            Log.e(TAG, "mVideoWidth---" + mVideoWidth + "  mVideoHeight---" + mVideoHeight);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        rl_player_control = findViewById(R.id.rl_player_control);
        fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fade_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        array_rr[0] = findViewById(R.id.PLLBookmark);
        playback_img_back_bookmark = findViewById(R.id.playback_img_back_bookmark);
        currentDisplay = getWindowManager().getDefaultDisplay();
        // Setting a listener makes the view clickable, and a click on it does nothing.
        playback_img_back_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Registered here and unregistered in onDestroy, so orientation changes are applied for
        // the whole life of the screen, not only while it is resumed.
        SensorManager sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(mEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        // The video rotation metadata key exists only from API 17 on; below that every flag stays
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e(TAG, "Rotation---" + rotation);
            // A missing rotation key counts as 0. 90 and 270 mean the frames were stored turned a
            // quarter, so the video is treated as portrait. 0 and 180 mean landscape.
            switch (rotation == null ? 0 : Integer.parseInt(rotation)) {
                case 0:
                    originially_landscape = true;
                    break;
                case 90: // Basically Portrait
                    originially_portrait = true;
                    video_player_view.setRotation(0);

                    break;
                case 180:
                    originially_landscape = true;
                     break;
                case 270:
                    originially_portrait = true;
                    video_player_view.setRotation(0);

                    break;
                default:
                    video_player_view.setRotation(0);

            }
        }
        // Runs last so that views, the retriever and the sizes are ready before the player's first
        // callbacks.
        playVideo();
    }


    /**
     * Re-sends the completed-status action with the last id heard, unregisters the receiver, stops
     * the sensor, and releases the player and retriever. Any failure is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            NorroZaApp.getInstance().playback=false;
            if (statusCompleted) {
                Intent intent = new Intent("broadcast_update_status_completed");
                intent.putExtra("video_id", videoId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            if (receiver_registered) {
                mLocalBroadcastManager.unregisterReceiver(updateStatusCompleted);
                receiver_registered = false;
            }
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mEventListener);
            if (player != null) {
                player.release();
                player = null;
            }
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing here means a return to the screen does not resume playback by itself, because
     * isPlayedOnce is already set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (player != null) {
                setPlayPause(false);
                img_play_pause.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A toast appears only when the answer for the storage request is non-empty and denied; other
     * request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showReadExternalStoragePermissionDeniedMessage();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The receiver is registered on the first resume and stays registered while paused, until
     * onDestroy.
     */
    @Override
    protected void onResume() {
        try {

            if (!receiver_registered) {
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
                mLocalBroadcastManager.registerReceiver(updateStatusCompleted, new IntentFilter("broadcast_update_status_completed"));
                receiver_registered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Shows a dialog whose confirm button opens ReportIssuesActivity with the screenshot's full
     * path and file name; for example, a path ending in "shot.png" passes the name "shot.png".
     */
    @Override
    public void onScreenCaptured(final String path) {
        DialogFactory.getInstance()
                .showAlertDialog(
                        mActivity,
                        "",
                        0,
                        getString(R.string.str_issue_found),
                        getString(R.string.str_issue_report),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String capturedName = new File(path).getName();
                                // open the report issues activity
                                Intent reportIssuesActivity = new Intent(mActivity, ReportIssuesActivity.class);
                                reportIssuesActivity.putExtra("capturedPath", path);
                                reportIssuesActivity.putExtra("capturedName", capturedName);
                                startActivity(reportIssuesActivity);
                            }
                        },
                        getString(R.string.str_issue_cancel),
                        false
                );
    }

    /**
     * Shown when a screenshot is seen but storage access was refused, so the capture can't be
     * read.
     */
    @Override
    public void onScreenCapturedWithDeniedPermission() {
        Toast.makeText(mActivity,
                R.string.please_grant_read_external_storage_permission_for_screenshot_detection,
                Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so captures are watched only while the screen is
        // visible.
        screenshotDetectionDelegate.startScreenshotDetection();
    }

    @Override
    protected void onStop() {
        super.onStop();
        screenshotDetectionDelegate.stopScreenshotDetection();
    }

    /**
     * Takes whole seconds as a string, seeks five seconds earlier clamped at zero, and resumes
     * playback. For example, "12" seeks to 7000 ms and "3" seeks to 0. It closes an open bookmark
     * dialog first, and a non-numeric string is caught and logged.
     */
    public void seekToPosition(String secPos) {
        try {
            if (player != null) {

                if (bookmarkDialog != null && bookmarkDialog.isShowing()) {
                    bookmarkDialog.dismiss();
                }
                long secPosValue = Long.parseLong(secPos);
                long lastPos = secPosValue * 1000L;
                long interval = 5L * 1000L;
                int position = (int) (lastPos - interval < 0 ? 0 : lastPos - interval);
                player.seekTo(position);
                setPlayPause(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bookmark row is keyed by the loaded video's numeric id with an empty description. The
     * list is then reloaded from the database rather than appended to, so it follows the
     * database's order.
     */
    public void setBookmarkdata(String path, String b_duration) {
        video_database.add_bookmark_data(Integer.parseInt(array_info_data.get(0).getId()), path, b_duration, "");
        array_bookmark_data.clear();
        array_bookmark_data.addAll(video_database.get_bookmarks_data_by_id(id));

        M_Video video_data = video_database.getVideoDetails(id);
        if (video_data == null) {
            return;
        }
        try {

            video_data = video_database.getVideoDetails(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showBookmarkDialog() {
        try {

            // The comparator also sets show_fullwidth as a side effect, so it must run before the
            // adapter below is created. For example, comparing "05:10" with "1:02:00" gives
            // 5-7=-2, so "05:10" comes first. Equal-width labels compare correctly by characters
            // because minutes and seconds are zero-padded.
            Collections.sort(array_bookmark_data, new Comparator<M_Video_bookmark>() {
                @Override
                public int compare(M_Video_bookmark first, M_Video_bookmark second) {
                    if (first.getB_duration().length() > 6) {
                        show_fullwidth = true;
                    }

                    // Order is by time: a longer label is a later time ("59:59" before
                    // "1:00:00"), and labels of equal width compare by their characters.
                    int byWidth = first.getB_duration().length() - second.getB_duration().length();
                    return byWidth != 0 ? byWidth : first.getB_duration().compareToIgnoreCase(second.getB_duration());


                }
            });

            View bookmarkView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_bookmarks, null, false);
            bookmarkDialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
            bookmarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bookmarkDialog.setContentView(bookmarkView);
            bookmarkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = bookmarkDialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The dialog spans the full width at the bottom and takes half the display height.
            layoutParams.height = mActivity.getWindowManager().getDefaultDisplay().getHeight() / 2;

            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);

            final ImageView img_close = bookmarkView.findViewById(R.id.img_close);
            final CustomTextView tvTitle = bookmarkView.findViewById(R.id.tv_title);
            rv_list = bookmarkView.findViewById(R.id.rv_list);
            lin_nothingToShow = bookmarkView.findViewById(R.id.lin_nothingToShow);
            LinearLayoutManager llm = new LinearLayoutManager(mActivity);
            rv_list.setLayoutManager(llm);
            rv_list.setHasFixedSize(true);
            // Closing the dialog writes all bookmark descriptions in the list back to the
            // database.
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookmarkDialog.dismiss();
                    video_database.update_bookmark_description_all(array_bookmark_data);

                }
            });

            // Cancelling with back or an outside touch goes through the close button, so
            // descriptions are saved the same way.
            bookmarkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    img_close.performClick();
                }
            });


            try {
                // A new adapter is created on each showing, with the width flag set by the sort
                // above; the list views switch between results and the empty state by list size.
                videoBookmarkAdapter = new VideoBookmarkAdapter(mActivity, show_fullwidth);
                rv_list.setAdapter(videoBookmarkAdapter);
                if (array_bookmark_data.size() > 0) {
                    rv_list.setVisibility(View.VISIBLE);
                    lin_nothingToShow.setVisibility(View.GONE);
                } else {
                    rv_list.setVisibility(View.GONE);
                    lin_nothingToShow.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            bookmarkDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for one bookmark: it turns the bookmark's time label back into seconds and
     * seeks there through seekToPosition.
     */
    public class ClickImage implements View.OnClickListener {
        M_Video_bookmark model;

        public ClickImage(M_Video_bookmark model) {
            this.model = model;

        }

        @Override
        public void onClick(View view) {
            long secPosValue = 0;
            String duration_str = "";
            duration_str = model.getB_duration() + "";
            // The label is "MM:SS" under an hour and "H:MM:SS" from an hour on; the last two
            // fields are always minutes and seconds.
            String[] arr_dur = duration_str.split(":");
            // "1:02:05" gives 1*3600 + 2*60 + 5 = 3725 seconds. "12:30" has only two fields, so
            // hours is 0 and the result is 750 seconds.
            int hours = arr_dur.length > 2 ? Integer.parseInt(arr_dur[0]) : 0;
            int minutes = Integer.parseInt(arr_dur[arr_dur.length - 2]);
            int second = Integer.parseInt(arr_dur[arr_dur.length - 1]);

            second = (hours * 3600) + (minutes * 60) + second;
            // The seconds are turned into milliseconds and then back into whole seconds for
            // seekToPosition, which seeks five seconds before the bookmark.
            secPosValue = TimeUnit.SECONDS.toMillis(second);
            seekToPosition(String.valueOf(secPosValue / 1000));
            img_play_pause.setImageResource(R.drawable.ic_pause_white_24dp);

        }
    }

}
