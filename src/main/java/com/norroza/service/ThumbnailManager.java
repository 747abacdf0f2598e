/*
 * Uploads a video's thumbnail image to Azure Blob Storage, in the same container as the location's
 * videos, and returns the blob path. The blob is named after the video stored for the current user
 * and the given videoId. The connection string, container name and database handle are static
 * fields that each call rewrites and getContainer reads.
 */
package com.norroza.service;

import android.content.Context;

import com.norroza.database.Video_Database;
import com.norroza.utils.AppSharedPreference;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

public class ThumbnailManager {

    public static String storageConnectionString = "";
    public static String ContainerName = "";
    static Video_Database video_database;
    static Context mContext;

    public static String UploadImage(InputStream inputStream, int fileLength, Context context, String videoId) throws IOException, URISyntaxException,
            InvalidKeyException, StorageException {

        mContext = context;
        storageConnectionString = AppSharedPreference.getPreferences(context, "CLOUD_AZURE_CONNECTION_STRING");
        // A stored location ID of 12 gives the container 12-videos. VideoManager uses the same
        // rule, so thumbnails sit beside the videos.
        ContainerName = AppSharedPreference.getPreferences(mContext, "PrefVC_LocationId") + "-videos";
        CloudBlobContainer container = getContainer();

        // Creates the container on first use and leaves an existing one as it is.
        container.createIfNotExists();

        video_database = new Video_Database(mContext, "simulation.db", null, 1);
        // Produces dashed dates, unlike the undashed folders BookmarkManager writes.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        // The name is looked up by user ID and the given videoId, which ties the thumbnail to its
        // video.
        String VideoName = video_database.getVideosName(AppSharedPreference.getPreferences(mContext, "PrefVC_UserID"),videoId);

        // A video name of clip1 gives videoCapture/<MM-dd-yyyy>/clip1.png inside that container.
        String imageName = "videoCapture" + "/" + currentDateandTime + "/" + VideoName
                + ".png";

        CloudBlockBlob blob = container.getBlockBlobReference(imageName);
        // fileLength must equal the bytes left in the stream, and the stream is not closed here.
        blob.upload(inputStream, fileLength);

        return imageName;
    }

    private static CloudBlobContainer getContainer() throws URISyntaxException, InvalidKeyException, StorageException {
        CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);
        CloudBlobClient serviceClient = storageAccount.createCloudBlobClient();
        return serviceClient.getContainerReference(ContainerName);
    }


}
