package com.norroza.utils;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.norroza.NorroZaApp;

import java.io.InputStream;

/**
 * Puts issue report images into the blob storage of the stored CLOUD_AZURE_CONNECTION_STRING.
 */
public class BlobManager {

    public static final String CONTAINER_NAME = "reportissues";

    /**
     * Uploads the image under fileName into the report images container, creating it when missing,
     * and returns the blob name.
     */
    public static String UploadImage(InputStream inputStream, int fileLength, String fileName) throws Exception {
        String connectionString = AppSharedPreference.getPreferences(NorroZaApp.getInstance(), "CLOUD_AZURE_CONNECTION_STRING");
        CloudBlobContainer container = CloudStorageAccount.parse(connectionString)
                .createCloudBlobClient().getContainerReference(CONTAINER_NAME);
        container.createIfNotExists();
        CloudBlockBlob blob = container.getBlockBlobReference(fileName);
        blob.upload(inputStream, fileLength);
        return fileName;
    }
}
