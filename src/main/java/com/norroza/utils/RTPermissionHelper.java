/*
 * Requests storage read and write permissions. The answer arrives in the activity's
 * onRequestPermissionsResult with REQUEST_STORAGE_PERMISSION as the request code.
 */
package com.norroza.utils;

import android.Manifest;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class RTPermissionHelper {

    public static final int REQUEST_STORAGE_PERMISSION = 3010;

    /**
     * Asks for reading and writing the device's storage.
     */
    public void getPermissionAllowedForStorage(AppCompatActivity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
    }
}
