/*
 * Uploads a recorded video stream to a private Azure Blob container for the user's location and
 * returns the blob name. The name comes from Video_Database for the current user and video ID,
 * falls back to a generated name, and gets .mp4 appended. The upload retries with exponential
 * backoff, logs each storage response, and on success sets the app-wide fileUploaded flag.
 * Instance fields keep the last call's arguments, while the connection settings and database
 * handle are static and shared by every instance.
 */
package com.norroza.service;

import android.content.Context;
import android.util.Log;

import com.norroza.NorroZaApp;
import com.norroza.database.Video_Database;
import com.norroza.utils.AppSharedPreference;
import com.norroza.utils.Globals;
import com.norroza.utils.Utils;

import java.io.InputStream;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.ResponseReceivedEvent;
import com.microsoft.azure.storage.RetryExponentialRetry;
import com.microsoft.azure.storage.StorageEvent;
import com.microsoft.azure.storage.StorageEventMultiCaster;
import com.microsoft.azure.storage.blob.BlobContainerPermissions;
import com.microsoft.azure.storage.blob.BlobContainerPublicAccessType;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

public class VideoManager {

    public static String storageConnectionString = "";
    static Context mContext;
    /**
     * Set to 0 at the start of each upload; nothing in this class raises it.
     */
    public int percentage;
    /**
     * Holds the stream's available() count, taken just before the upload.
     */
    public long fileLength;
    MyService mService;
    public String mVideoId;
    public String mFileName;
    public static String ContainerName = "";
    public long totalBytes = 1024;
    static Video_Database video_database;
    public VideoManager() {

    }

    public String UploadVideo(MyService mService, String filePath, String mFileName, String mVideoId, InputStream mInputStream, Context context) {
        // Resets the app-wide upload speed before a new upload begins.
        NorroZaApp.getInstance().upSpeed=0;
        mContext = context;
        this.mVideoId = mVideoId;
        this.mFileName = mFileName;
        this.mService = mService;
        storageConnectionString = AppSharedPreference.getPreferences(context, "CLOUD_AZURE_CONNECTION_STRING");
        // A location ID of 12 gives the container 12-videos.
        ContainerName = AppSharedPreference.getPreferences(mContext, "PrefVC_LocationId") + "-videos";

        Log.e("ContainerName",ContainerName);

        video_database = new Video_Database(mContext, "simulation.db", null, 1);
        String VideoName = video_database.getVideosName(AppSharedPreference.getPreferences(mContext, "PrefVC_UserID"),mVideoId);
        // With no stored name, the blob is named <millis>_<salt>.mp4 from the current time and
        // Globals.getSaltString().
        if (Utils.CheckStringNull(VideoName).isEmpty())
            VideoName = "" + System.currentTimeMillis() + "_" + Globals.getSaltString();

        VideoName += ".mp4";

        try {
            CloudStorageAccount storageAccount = CloudStorageAccount
                    .parse(storageConnectionString);
            CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
            BlobRequestOptions options = new BlobRequestOptions();
            // Allows up to five retries, each waiting between 5 and 10 seconds; the arguments are
            // in milliseconds.
            options.setRetryPolicyFactory(new RetryExponentialRetry(5 * 1000, 5 * 1000, 10 * 1000, 5));
            CloudBlobContainer container = blobClient
                    .getContainerReference(ContainerName);
            container.createIfNotExists();

            BlobContainerPermissions permissions = new BlobContainerPermissions();
            OperationContext operationContext = new OperationContext();
            StorageEventMultiCaster<ResponseReceivedEvent, StorageEvent<ResponseReceivedEvent>> eventSource = new StorageEventMultiCaster<>();
            // Public access OFF keeps the container private, and uploadPermissions below applies
            // this on every upload.
            permissions.setPublicAccess(BlobContainerPublicAccessType.OFF);
            eventSource.addListener(new StorageEvent<ResponseReceivedEvent>() {
                @Override
                public void eventOccurred(ResponseReceivedEvent eventArg) {
                    Log.e("VideoManager", "eventArg----------------" + eventArg.toString());
                }
            });
            operationContext.setResponseReceivedEventHandler(eventSource);
            container.uploadPermissions(permissions);

            CloudBlockBlob blob = container.getBlockBlobReference(VideoName);
            // The blob is sent in 1 MiB blocks, so a 5 MiB stream goes up as five blocks.
            blob.setStreamWriteSizeInBytes(1024 * 1024);
            percentage = 0;
            // The length comes from available(), so the stream must report its full remaining size
            // before any read.
            fileLength = mInputStream.available();
            blob.upload(mInputStream, mInputStream.available(), null, options, operationContext);
            // The stream is closed only after a successful upload; when upload throws, it stays
            // open for the caller.
            mInputStream.close();
            String url = blob.getUri().toString();
            // This flag tells the library screen that the file is stored; a failure throws instead.
            NorroZaApp.getInstance().fileUploaded = true;
            Log.e("VideoManager", "url----------------" + url);
        } catch (Throwable e) {
            // The caller marks the upload failed.
            throw new RuntimeException(e);
        }
        return VideoName;
    }

}
