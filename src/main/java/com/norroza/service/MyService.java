/*
 * Runs queued background jobs that take one recorded video, stream it and its thumbnail out,
 * register it with the server and then post its bookmarks. onHandleWork picks the video in one of
 * two ways: from the head of the app's forced-upload list, or from the database if the Wi-Fi or
 * cellular setting matches the current connection. It hands that video to uploadFile and
 * BlobuploadFile, which do the transfer on a worker thread. upload_Video builds the record's times
 * and duration and calls addVideoRecord, whose reply id drives the bookmark calls and the final
 * status. Along the way each row moves through status codes "0", "5", then "1" on success or "4"
 * on failure, with local broadcasts and notifications at each step. The app-wide
 * upload_in_progress flag decides whether onDestroy tears anything down.
 */
package com.norroza.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.norroza.NorroZaApp;
import com.norroza.DashboardActivity;
import com.norroza.R;
import com.norroza.database.Video_Database;
import com.norroza.model.M_Video_bookmark;
import com.norroza.network_utils.NetworkUtil;
import com.norroza.utils.AppSharedPreference;
import com.norroza.utils.DateFactory;
import com.norroza.utils.Globals;
import com.norroza.utils.NetworkFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import retrofit2.Call;
import retrofit2.Callback;
import java.util.LinkedHashMap;
import java.util.Map;
import retrofit2.Response;
import okhttp3.ResponseBody;

/**
 * Uploads recorded videos, their thumbnails and bookmarks in the background.
 */
public class MyService extends JobIntentService {
	private final String TAG = MyService.class.getSimpleName();
	/**
	 * Static handle to the latest instance, set each time onHandleWork runs and returned by
	 * getInstance; it is null before the first job.
	 */
	private static MyService mInstance;
	private NotificationManager notificationManager;
	Context context;
	public NotificationCompat.Builder builder;
	private Bitmap icon;
	Thread t;
	/**
	 * enqueueWork passes this fixed id with every job, so all work for this service shares one job
	 * id.
	 */
	final static int JOB_ID = 1009;

	/**
	 * Again_V_name and Again_V_ID hold the last arguments given to upload_Video; sessionDuration
	 * holds that video's length in seconds as text.
	 */
	String Again_V_name, Again_V_ID, sessionDuration;
	public VideoManager mVideoManager;

	/**
	 * Video_Id holds the server id parsed from addVideoRecord's reply and is then passed with
	 * every bookmark of that video.
	 */
	String profileId, video_Id,Video_Id;
	Video_Database video_database;
	// Notification
	public NotificationManager mNM;

	/**
	 * Fixed id of the per-upload progress notification that showNotification posts and
	 * addVideoRecord updates, so each new upload replaces it.
	 */
	public int NOTIFICATION = 1;
	/**
	 * Set on the main thread once an upload's notification is shown; onHandleWork does nothing
	 * while it is true, and nothing in this class sets it back to false.
	 */
	public boolean complete = false;
	/**
	 * Counter behind the ids of the start, finish and failure notifications, so each of those
	 * appears as its own notification.
	 */
	private int currentNotificationID = 0;

	String ExceptionDetail, UnitName;
	/**
	 * Each branch of onHandleWork sets videoname before calling uploadFile, which reads the field
	 * again through BlobuploadFile.
	 */
	String videopath,videoname,file_path,upload_file_name;

	private NotificationCompat.Builder notificationBuilder;

	//sftp
	String SFTPHOST = "";
	String SFTPUSER = "";
	String SFTPPASS = "";
	String SFTPDIRT = "";
	String SFTPPORT = "";
	String SFTPFOLDER = "";
	String Video_Type="",ID="",Reupload_position="";


	/**
	 * Queues an intent for this service under JOB_ID; the system delivers it to onHandleWork on a
	 * background thread.
	 */
	public static void enqueueWork(Context context, Intent intent) {
		enqueueWork(context, MyService.class, JOB_ID, intent);
	}

	public synchronized static MyService getInstance() {
		return mInstance;
	}

	SharedPreferences preferences;
	/**
	 * Set to 21 only when the stored port is empty or reading the settings throws; otherwise it is
	 * left unchanged.
	 */
	int port;

	@Override
	protected void onHandleWork(Intent intent) {
		// Caches the service as its own context and publishes it through getInstance and on the
		// application object, so other components can reach the running upload.
		context = this;
		mInstance = this;
		Log.e(TAG,"onHandleWork Called");
		NorroZaApp.getInstance().myService = this;
		mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		// Opens the video table helper on simulation.db at version 1; every status update below
		// goes through this instance.
		video_database = new Video_Database(this, "simulation.db", null, 1);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// permitAll lets this thread make disk and network calls without StrictMode penalties.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		try {
			SFTPHOST = AppSharedPreference.getPreferences(this, "CLOUD_FTP_SERVER");
			SFTPUSER = AppSharedPreference.getPreferences(this, "CLOUD_FTP_SERVER_USERNAME");
			SFTPPASS = AppSharedPreference.getPreferences(this, "CLOUD_FTP_SERVER_PASSWORD");
			SFTPPORT = AppSharedPreference.getPreferences(this,	"CLOUD_FTP_SERVER_PORT");
			SFTPDIRT = AppSharedPreference.getPreferences(this, "CLOUD_FTP_SERVER_PHYSICAL_FOLDER");
			SFTPFOLDER = AppSharedPreference.getPreferences(this, "CLOUD_FTP_SERVER_FOLDER");

			// Only an empty port string selects 21; a non-empty value is not parsed here.
			if (SFTPPORT.equals("")) {
				port = 21;
			}
		} catch (Exception e) {
			e.printStackTrace();
			port = 21;
		}

		Video_Type=AppSharedPreference.getPreferences(context,"Reupload");
		Reupload_position=AppSharedPreference.getPreferences(context,"position");
		ID=AppSharedPreference.getPreferences(context,"ID");

		profileId = AppSharedPreference.getPreferences(context, "PrefVC_UserID");
		t = new Thread();
		try{
			if (!complete) {
				// Branch order matters: a ForceUpload flag with a non-empty list wins over both
				// network settings, so it uploads on any connection type.
				if (AppSharedPreference.getPreferences(context, "forceupload").equalsIgnoreCase("ForceUpload") && NorroZaApp.getInstance().mVideoArrayList.size() > 0) {
					// Only the head of mVideoArrayList is taken. It is removed only after the
					// server accepts the video in addVideoRecord.
					String videopath = NorroZaApp.getInstance().mVideoArrayList.get(0).getSession_path();
					String V_ID = NorroZaApp.getInstance().mVideoArrayList.get(0).getId();
					videoname=NorroZaApp.getInstance().mVideoArrayList.get(0).getSession_name();

					// An empty session name is replaced by the current time in milliseconds plus a
					// salt string. In this branch, then, only a literal "null" name or an empty
					// path is skipped.
					if(videoname.isEmpty()){
						videoname = System.currentTimeMillis() + "_" + Globals.getSaltString();
					}

					File mediaFile = new File(videopath);

					// A name of "null" or an empty path leaves the row untouched, and the job ends
					// without an upload.
					if (videoname.equals("null") || videoname.equals("") || videopath.equals("")) {

					} else {
						uploadFile(mediaFile, V_ID, videoname, videopath);
					}
				}else if (AppSharedPreference.getPreferences(context, "PrefVC_Wifi_Status").equalsIgnoreCase("on") && NetworkUtil.getConnectivityStatusint(this) == NetworkUtil.TYPE_WIFI) {
					// Path, id and name come from three separate queries on the same profile, and
					// are expected to describe the same row.
					videopath = video_database.get_new_videos(profileId);
					String V_ID = video_database.get_new_videos_id(profileId);
					videoname = video_database.get_new_videos_name(profileId);

					File mediaFile = new File(videopath);

					if (videoname.equals("null") || videoname.equals("") || videopath.equals("")) {

					} else {
						uploadFile(mediaFile, V_ID, videoname, videopath);
					}
				} else if (AppSharedPreference.getPreferences(context, "PrefVC_Cellular_Status").equalsIgnoreCase("on") && NetworkUtil.getConnectivityStatusint(this) == NetworkUtil.TYPE_MOBILE) {

					String videopath = video_database.get_new_videos(profileId);
					String V_ID = video_database.get_new_videos_id(profileId);
					videoname = video_database.get_new_videos_name(profileId);

					File mediaFile = new File(videopath);
					if (videoname.equals("null") || videoname.equals("") || videopath.equals("")) {

					} else {
						uploadFile(mediaFile, V_ID, videoname, videopath);
					}

				} else {
					try {
						// No condition matched, so the service asks to stop without touching any
						// row.
						stopSelf();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// While an upload is running, the whole body is skipped, super.onDestroy included, so
		// notifications and the flag stay as they are.
		if(!NorroZaApp.getInstance().upload_in_progress)
		{
			Log.e(TAG,"onDestroy Called");
			try {
				if (notificationManager != null) {
					notificationManager.cancel(NorroZaApp.getInstance().mNotificationID);
					notificationManager.cancelAll();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			NorroZaApp.getInstance().upload_in_progress = false;
			Thread thread = t;
			if(thread!=null) {
				t = null;
				thread.interrupt();
			}
			// These calls only remove foreground state and notifications; cancel() repeats them,
			// and none of them touches the database rows.
			stopForeground(true);
			stopSelf();

			cancel();
			if(t!=null)
				t.interrupt();

			super.onDestroy();
		}
	}

	Handler handler = new Handler();
	Runnable runnable;

	/**
	 * Removes any foreground state and every notification from mNM, the progress one under
	 * NOTIFICATION included; exceptions are printed and ignored.
	 */
	public void cancel() {
		try {
			stopForeground(true);
			if (mNM != null) {
				mNM.cancel(NOTIFICATION);
				mNM.cancelAll();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Marks the row "0" and hands off to BlobuploadFile. Only an exception thrown on this thread
	 * ends in "4" here; failures on the worker thread go through uploadFailed instead.
	 */
	public void uploadFile(File file, String id, String name, String path) {
		try {
			video_database.Update_add_video_data("0", id);
			video_database.set_complete_status(id, "0");
			// Passes the field videoname rather than the name argument; each caller in
			// onHandleWork sets that field first, so the two match there.
			BlobuploadFile(id, videoname, path);
		} catch (Exception e) {
			video_database.Update_add_video_data("4", id);
			video_database.set_complete_status(id, "4");
			e.printStackTrace();
		}
	}

	/**
	 * Marks the row "5" and broadcasts it as uploading first. The upload then runs only when the
	 * BlobType preference equals BLOBTYPE, ignoring case; with any other value the row stays at
	 * "5" and nothing is sent.
	 */
	public void ReuploadFile(final File file, final String id, final String name, String path) {

		video_database.Update_add_video_data("5", id);
		video_database.set_complete_status(id, "5");
		Intent intent = new Intent("broadcast_update_status_uploading");
		intent.putExtra("video_id", id);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


		try {
			if (AppSharedPreference.getPreferences(this, "BlobType").equalsIgnoreCase("BLOBTYPE")) {
				BlobuploadFile(id, name, path);
			}
		} catch (Exception e) {
			video_database.Update_add_video_data("4", id);
			video_database.set_complete_status(id, "4");
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the calling thread until the file is opened, then continues on a new worker thread.
	 * A missing or unreadable file makes FileInputStream throw, which reaches the outer catch and
	 * uploadFailed.
	 */
	public void BlobuploadFile(String id, String name, String path) {
		try {
			// Posts "Upload started" under a fresh counter id, separate from the progress
			// notification shown later.
			sendNotificationStartComplete("Upload started", "");
			video_database.Update_add_video_data("5", id);
			video_database.set_complete_status(id, "5");
			Intent intent = new Intent("broadcast_update_status_uploading");
			intent.putExtra("video_id", id);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			// Final copies so the worker thread's anonymous class can capture them.
			final String myPath = path;
			final String vname = name;
			final String Videoid = id;
			final InputStream videoStream = new FileInputStream(myPath);
			// Main-looper handler, so showNotification and the complete flag are handled on the UI
			// thread.
			Handler handler = new Handler(Looper.getMainLooper());
			// This must be set before the thread starts because onDestroy reads it. It is cleared
			// at success, by uploadFailed, or when there is no network in addVideoRecord.
			NorroZaApp.getInstance().upload_in_progress = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						// Posted rather than run inline, so the notification and the builder field
						// may appear only after the transfer starts; addVideoRecord later relies
						// on that builder.
						handler.post(new Runnable() {
							@Override
							public void run() {
								complete = true;
								showNotification(vname, Videoid);
							}
						});

						// A new VideoManager per upload is stored both here and on the application
						// object; upload_Video later resets its percentage and byte counters.
						NorroZaApp.getInstance().mVideoManager = mVideoManager = new VideoManager();
						// Blocks this worker thread for the whole transfer and returns the file
						// name used for the thumbnail step; any exception jumps to uploadFailed.
						String file_name = mVideoManager.UploadVideo(MyService.this, myPath, vname, Videoid, videoStream, context);
						upload_file_name = file_name;
						// MICRO_KIND asks the platform for a small thumbnail. SaveImage always
						// writes it to the same thumbnail.png, so each upload overwrites the last
						// one.
						Bitmap bp_thumb = ThumbnailUtils.createVideoThumbnail(myPath, MediaStore.Video.Thumbnails.MICRO_KIND);
						SaveImage(bp_thumb, file_name);
						String actualpath = Globals.getInstance(context).videoDirPath + File.separator + "thumbnail" + ".png";
						// Reads the file SaveImage just wrote; this path must match the one
						// SaveImage builds from videoDirPath.
						InputStream thumbStream = new FileInputStream(actualpath);
						// available() is used as the byte count of the thumbnail stream.
						ThumbnailManager.UploadImage(thumbStream, thumbStream.available(), context, Videoid);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						uploadFailed(Videoid);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			uploadFailed(id);
		}
	}

	/**
	 * A failed upload ends at "4" with the failure notification, and the library reloads its rows.
	 * This runs on the main thread, after the library has handled the "uploading" broadcast that
	 * sets "5".
	 */
	private void uploadFailed(final String id) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				video_database.Update_add_video_data("4", id);
				video_database.set_complete_status(id, "4");
				// Clearing the flag here lets a later onDestroy run its cleanup.
				NorroZaApp.getInstance().upload_in_progress = false;
				// Failure notices get a fresh id on the high-importance capture_02 channel, so
				// repeated failures stack instead of replacing each other.
				sendNotification("Upload Interrupted", "Please try again!");
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast_update_record"));
			}
		});
	}

	/**
	 * Builds the server record for video Vid from its database row and sends it with
	 * addVideoRecord.
	 */
	@SuppressLint("WrongThread")
	public void upload_Video(String vname, String Vid) {

		String createddate="",createddate2nd="";
		Again_V_name = vname;
		Again_V_ID = Vid;
		// With SET_LOCAL empty, the stored time is reformatted in the device zone twice, once to
		// seconds and once to milliseconds. Otherwise it is converted to UTC and createddate2nd
		// stays empty, so bookmarks later carry an empty CreatedDate.
		if(AppSharedPreference.getPreferences(this,"SET_LOCAL").isEmpty()) {
			createddate=getLocalTime(video_database.getDateTime(Vid));
			createddate2nd=getLocalTime2nd(video_database.getDateTime(Vid));
		}else{
			createddate=getTimeUTC(video_database.getDateTime(Vid));
		}

		profileId = video_database.getProfileID(Vid);
		DateFactory dateFactory=DateFactory.getInstance();
		String temp = video_database.getSessionDuration(Vid);
		// convertSeconds turns the stored duration text into whole seconds, kept as text in
		// sessionDuration.
		long timeInSeconds = dateFactory.convertSeconds(temp);

		sessionDuration = String.valueOf(timeInSeconds);

		addVideoRecord("MyVideo", profileId, vname, sessionDuration, createddate,createddate2nd, Vid);

		try {
			// Waits five seconds on the calling thread after the request is queued; the reply
			// arrives in its own callback, so this delay does not wait for it.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Precondition: NorroZaApp's mVideoManager must already be set by BlobuploadFile, or these
		// resets throw; they clear the progress and speed counters for the next upload.
		NorroZaApp.getInstance().mVideoManager.percentage = 0;
		NorroZaApp.getInstance().upSpeed = 0;
		NorroZaApp.getInstance().mVideoManager.totalBytes = 0;
		NorroZaApp.getInstance().mVideoManager.fileLength = 0;
	}

	private void addVideoRecord(String unit_Name, String profileid, String FileName, String Duration, String  CreatedTime,String createdTimeWithMillis, String id) {
		// With no network the request is never sent and only upload_in_progress is cleared; the
		// row keeps its current status.
		if (NetworkFactory.getInstance().isNetworkAvailable(context)) {
			String allvideo_folder = "/" + AppSharedPreference.getPreferences(context, "PrefVC_LocationId") + "-videos/";
			Map<String, String> params = new LinkedHashMap<>();
			params.put("CreatedBy", profileid);
			params.put("CreatedTime", CreatedTime);
			params.put("LocationId", AppSharedPreference.getPreferences(context, "PrefVC_LocationId"));
			// Worked example: location id 12 and file name abc give CLOUD_AZURE_ROOTHTTP followed
			// by "/12-videos/abc.mp4".
			params.put("Path", AppSharedPreference.getPreferences(context,"CLOUD_AZURE_ROOTHTTP") + allvideo_folder + FileName+ ".mp4");
			// RoomId and ScheduleId are sent as -1, and StatusId as 1, for every record.
			params.put("RoomId", "-1");
			params.put("ScheduleId", "-1");
			params.put("StatusId", "1");
			params.put("SubscriberId", AppSharedPreference.getPreferences(context, "PrefVC_SubscriberId"));
			// The header arguments go in the order key, user name, password, token; BookmarkCall's
			// addBookmark call uses a different order.
			Call<ResponseBody> call = NorroZaApp.getRestClient2().getRestService()
					.uploadVideo(
							"API_KEY_PLACEHOLDER",
							AppSharedPreference.getPreferences(context, "PrefVC_UserName"),
							AppSharedPreference.getPreferences(context, "PrefVC_Password"),
							AppSharedPreference.getPreferences(context, "PrefVC_AuthorizationToken"),
							params);
			// enqueue runs the request asynchronously, and Retrofit on Android delivers these
			// callbacks on the main thread.
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					Log.e(TAG, "throwable----  " + t.getMessage());
					// Transport failures such as timeouts mark the row "4" through uploadFailed.
					uploadFailed(id);
				}

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					// "0" until this reply gives an id, so an earlier upload's id is never reused.
					Video_Id = "0";
					try {
						if (response.body() != null) {
							// string() consumes the body, so it can be read only once.
							String result = response.body().string();
							if (result != null) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									// Expects a JSON object with a Params object holding Id; bad
									// JSON or a missing key is printed and leaves Video_Id at "0".
									JSONObject params = jsonObject.getJSONObject("Params");
									Video_Id = params.getString("Id");
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									// With "0", the notification is updated and the row marked
									// failed; the forced-upload list is left unchanged.
									if(Video_Id.equals("0"))
									{
										// Relies on the builder field that showNotification stored
										// for this upload.
										builder.setContentText("Video Not Upload");
										builder.setProgress(0, 0, false);

										mNM.notify(NOTIFICATION, builder.build());
										uploadFailed(id);
									}
									else
									{
										builder.setContentText("Upload finished");
										builder.setProgress(0, 0, false);
										mNM.notify(NOTIFICATION, builder.build());

										// Bookmarks are loaded by the local row id. Each one is
										// stored locally against the server id and posted with
										// BookmarkCall.
										ArrayList<M_Video_bookmark> video_database_data = null;
										String duration_label="",bookmark_comment="";
										String createdBy;
										video_database_data = video_database.get_bookmarks_data_by_id(id);

										if(video_database!=null){
											// createdBy comes from the row's profile id.
											createdBy=video_database.getProfileID(id);
										}else{
											createdBy = AppSharedPreference.getPreferences(getApplicationContext(), "PrefVC_UserID");
										}
										if (video_database_data != null) {
											if (video_database_data.size() != 0) {
												for (int i = 0; i < video_database_data.size(); i++) {

													duration_label=video_database_data.get(i).getB_duration();
													bookmark_comment=video_database_data.get(i).getB_description();

													String bookmark_duration=video_database_data.get(i).getB_duration();
													Log.e("bookmark_duration",bookmark_duration);
													try{
														// Durations of "" or "0" are kept as they are;
														// others are converted to seconds. A conversion
														// error breaks the loop, so the remaining bookmarks
														// of this video are not sent.
														if(!bookmark_duration.equals("") && !bookmark_duration.equals("0")) {
															DateFactory dateFactory = DateFactory.getInstance();
															bookmark_duration = String.valueOf(dateFactory.convertSeconds(bookmark_duration));
															if (bookmark_duration == null) {
																bookmark_duration = "";
															}
														}
													}catch (Exception e){
														e.printStackTrace();
														break;
													}

													try {
														if(bookmark_comment.trim().isEmpty())
														{
															// Bookmarks with a blank comment are stored and sent
															// as "Untitled".
															video_database.add_uploadvideo_data
																	(
																			Video_Id,
																			"Untitled",
																			bookmark_duration,
																			createdBy,"","","","","-1","false",id);

															// duration_label holds the duration before conversion and
															// is sent in the Location field.
															BookmarkCall(Video_Id, "Untitled", duration_label, bookmark_duration, createdBy, createdTimeWithMillis);
														}
														else
														{
															video_database.add_uploadvideo_data(Video_Id, bookmark_comment,bookmark_duration,createdBy,"","","","","-1","false",id);
															BookmarkCall(Video_Id, bookmark_comment,duration_label,bookmark_duration,createdBy,createdTimeWithMillis);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							else {
								uploadFailed(id);
							}
						}
						else {
							uploadFailed(id);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// If reading the body throws, the row is marked failed and this returns
						// before the status update below.
						uploadFailed(id);
						return;
					}
					try{
						// Reached for every reply read without error; only a non-"0" id finalises
						// the row as "1".
						if(!Video_Id.equals("0")) {
							if (video_database == null)
								video_database = new Video_Database(context, "simulation.db", null, 1);

							video_database.Update_add_video_data("1", id);

							video_database.set_complete_status(id, "1");

							NorroZaApp.getInstance().upload_in_progress = false;

							// Clears forceupload only when the list is already empty. Otherwise it
							// removes the head, whichever branch started this upload, and
							// forceupload stays set for the next job.
							if (NorroZaApp.getInstance().mVideoArrayList.size() == 0) {
								AppSharedPreference.setPreference(context, "forceupload", "");
							}
							if (NorroZaApp.getInstance().mVideoArrayList.size() > 0) {
								NorroZaApp.getInstance().mVideoArrayList.remove(0);
							}

							try {
								Intent intent = new Intent("broadcast_update_status_completed");
								intent.putExtra("video_id", id);
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

								sendNotificationStartComplete("Upload finished", "");

								// The pending count for the logged-in user is sent in the
								// broadcast_profile_call intent.
								int pending_count = video_database.getPending(AppSharedPreference.getPreferences(context, "PrefVC_UserID"));

								Intent profile_intent = new Intent("broadcast_profile_call");
								profile_intent.putExtra("pending_count", pending_count);
								LocalBroadcastManager.getInstance(context).sendBroadcast(profile_intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		else {
			NorroZaApp.getInstance().upload_in_progress = false;
		}
	}

	/**
	 * Posts one bookmark against the server video id. location carries the unconverted duration
	 * label and duration the converted seconds. With no network it returns without sending, and
	 * replies or failures are only logged, so a lost bookmark is not retried.
	 */
	private void BookmarkCall(String video_id,String comment,String location,String duration,String createdby_id,String createddate) {
		if (NetworkFactory.getInstance().isNetworkAvailable(context)) {
			String allvideo_folder = "/" + AppSharedPreference.getPreferences(context, "PrefVC_LocationId") + "-videos/";
			Map<String, String> params = new LinkedHashMap<>();
			params.put("LocationId",AppSharedPreference.getPreferences(context, "PrefVC_LocationId"));
			params.put("SubscriberId", AppSharedPreference.getPreferences(context, "PrefVC_SubscriberId"));
			params.put("VideoId", "" +video_id);
			params.put("BookmarkId", "-1");
			params.put("Comment", comment);
			params.put("CreatedBy", createdby_id);
			params.put("CreatedDate", createddate);
			params.put("Duration", duration);
			params.put("HideStudent", "false");
			// Id is filled with the creator id, the same value as CreatedBy.
			params.put("Id", createdby_id);
			params.put("Location", location);

			// The header order here is key, token, user name, password.
			Call<ResponseBody> call = NorroZaApp.getRestClient2().getRestService()
					.addBookmark(
							"API_KEY_PLACEHOLDER",
							AppSharedPreference.getPreferences(context, "PrefVC_AuthorizationToken"),
							AppSharedPreference.getPreferences(context, "PrefVC_UserName"),
							AppSharedPreference.getPreferences(context, "PrefVC_Password"),
							params);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					Log.e(TAG, "throwable----  " + t.getMessage());
				}
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					try {
						if (response.body() != null) {
							String result = response.body().string();
							if (result != null) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									Log.e(TAG, jsonObject.toString(4));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Parses a stored "MMM dd, yyyy hh:mm:ss a" time in the device zone and rewrites it in ISO
	 * form without a zone, still in the device zone; for example 02:30:15 PM becomes 14:30:15.
	 * Empty input or a parse error returns "".
	 */
	public String getLocalTime(String date)
	{
		String strdate = "";
		try {
			if (!date.isEmpty()) {
				DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
				formatter.setTimeZone(TimeZone.getDefault());
				Date value = formatter.parse(date);

				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				strdate = dateFormatter.format(value);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strdate;
	}


	/**
	 * Same parsing as getLocalTime with milliseconds added; the input format has no fraction, so
	 * the result always ends in .000.
	 */
	public String getLocalTime2nd(String date)
	{
		String strdate = "";
		try {
			if (!date.isEmpty()) {
				DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
				formatter.setTimeZone(TimeZone.getDefault());
				Date value = formatter.parse(date);

				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
				strdate = dateFormatter.format(value);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strdate;
	}





	/**
	 * Parses in the device zone and formats in UTC, so the instant is kept but the clock reading
	 * shifts: in a zone two hours ahead, 02:30:15 PM becomes 12:30:15.
	 */
	public String getTimeUTC(String date)//convert local time to UTC time
	{
		String strdate = "";
		try {
			if (!date.isEmpty()) {
				SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
				df.setTimeZone(TimeZone.getDefault());
				Date createdDate = df.parse(date);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				strdate = sdf.format(createdDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strdate;
	}

	/**
	 * This uses the fixed id NOTIFICATION on low-importance channel "capture_01", so later updates
	 * replace it. The builder is kept for addVideoRecord, which updates it.
	 */
	private void showNotification(String vname, String id) {
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1,	new Intent(this, DashboardActivity.class), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), "capture_01");
		builder.setContentTitle(vname + ".mp4");
		builder.setContentText("Uploading...");
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setContentIntent(contentIntent);
		builder.setOngoing(false);
		this.builder = builder;

		try{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
				CharSequence name = "Channel human readable title";
				String description = "capture_01";
				int importance = NotificationManager.IMPORTANCE_LOW;
				NotificationChannel mChannel = new NotificationChannel(description, name, importance);
				// Creating a channel that already exists is allowed, so this can run on every
				// upload.
				mNM.createNotificationChannel(mChannel);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// getNotification is the older name of build() on the builder.
		Notification notification = builder.getNotification();
		mNM.notify(NOTIFICATION, notification);
	}

	/**
	 * Posts a one-off notice on channel capture_02 that opens DashboardActivity when tapped.
	 */
	private void sendNotification(String title, String message) {
		Intent intent = new Intent(this, DashboardActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "capture_02");
		mBuilder.setContentTitle(title)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentText(message)
				.setLargeIcon(icon);
		notificationBuilder = mBuilder;
		mBuilder.setContentIntent(contentIntent);

		Notification notification = notificationBuilder.build();
		// Auto-cancel removes the notice when tapped, and DEFAULT_SOUND adds the default sound.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Ids count up from 1 across this method and sendNotificationStartComplete. The value
		// Integer.MAX_VALUE - 1 is posted as 0 instead, while the counter keeps that value.
		int notificationID = currentNotificationID + 1;
		currentNotificationID = notificationID;
		if (notificationID == Integer.MAX_VALUE - 1) {
			notificationID = 0;
		}
		try{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
				CharSequence name = "Channel human readable title";
				String description = "capture_02";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(description, name, importance);
				notificationManager.createNotificationChannel(mChannel);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Posted through notificationManager rather than mNM; both come from the same system
		// service in onHandleWork.
		notificationManager.notify(notificationID, notification);
	}


	/**
	 * Same as sendNotification but on channel capture_03, used for the start and finish messages;
	 * both share currentNotificationID and notificationBuilder.
	 */
	private void sendNotificationStartComplete(String title, String message) {

		Intent intent = new Intent(this, DashboardActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "capture_03");
		mBuilder.setContentTitle(title)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentText(message)
				.setLargeIcon(icon);
		notificationBuilder = mBuilder;
		mBuilder.setContentIntent(contentIntent);

		Notification notification = notificationBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		int notificationID = currentNotificationID + 1;
		currentNotificationID = notificationID;
		if (notificationID == Integer.MAX_VALUE - 1) {
			notificationID = 0;
		}
		try{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
				CharSequence name = "Channel human readable title";
				String description = "capture_03";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(description, name, importance);
				notificationManager.createNotificationChannel(mChannel);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		notificationManager.notify(notificationID, notification);
	}

	/**
	 * Writes the bitmap as a PNG to videoDirPath/thumbnail.png, deleting any old file first. A
	 * null bitmap makes compress throw inside the try, so the error is printed and the file is
	 * left empty.
	 */
	private void SaveImage(Bitmap finalBitmap, String videoname) {
		String fname = "thumbnail";
		File myDir = new File(Globals.getInstance(context).videoDirPath + File.separator);

		File file = new File(myDir, fname + ".png");
		if (file.exists()) {
			file.delete();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
