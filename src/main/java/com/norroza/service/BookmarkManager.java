/*
 * Uploads a bookmark image stream to Azure Blob Storage and returns the blob name. It reads the
 * connection string from shared preferences, then opens or creates the container named bookmark.
 * The blob is named from today's date and a video name read from Video_Database. Settings and the
 * database handle live in static fields that every call overwrites.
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

public class BookmarkManager {

    public static String storageConnectionString = "";
    public static String ContainerName = "";
    static Video_Database video_database;
    static Context mContext;

    /**
     * Returns the blob path inside the container, not a full URL. fileLength must be the stream's
     * byte count, and the stream is left open.
     */
    public static String UploadBookmarkImage(String fileName, InputStream inputStream, int fileLength, Context context) throws IOException, URISyntaxException,
            InvalidKeyException, StorageException {

        mContext = context;
        // getContainer reads this static field, so it must be set before that call.
        storageConnectionString = AppSharedPreference.getPreferences(context, "CLOUD_AZURE_CONNECTION_STRING");
        // This value is only stored; getContainer opens the bookmark container whatever it holds.
        ContainerName = AppSharedPreference.getPreferences(mContext, "CONTAINER_STRING");

        CloudBlobContainer container = getContainer();

        // Creates the container on first use; later calls find it and continue.
        container.createIfNotExists();

        mContext = context;
        video_database = new Video_Database(mContext, "simulation.db", null, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy", Locale.getDefault());
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        // The name comes from get_new_videos_name for the stored user ID, not from the fileName
        // argument.
        String VideoName = video_database.get_new_videos_name(AppSharedPreference.getPreferences(mContext, "PrefVC_UserID"));

        // A video name of clip1 gives videoCapture/<MMddyyyy>/clip1.png. Two uploads on one day
        // with the same video name therefore land on the same blob path.
        String imageName = "videoCapture" + "/" + currentDateandTime + "/" + VideoName
                + ".png";

        CloudBlockBlob blob = container.getBlockBlobReference(imageName);
        blob.upload(inputStream, fileLength);

        return imageName;
    }

    private static CloudBlobContainer getContainer() throws URISyntaxException, InvalidKeyException, StorageException {
        CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);
        CloudBlobClient serviceClient = storageAccount.createCloudBlobClient();
        return serviceClient.getContainerReference("bookmark");
    }


}
