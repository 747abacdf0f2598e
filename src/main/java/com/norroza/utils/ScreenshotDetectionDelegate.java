/*
 * startScreenshotDetection registers a content observer on the external images collection,
 * including its descendant URIs. stopScreenshotDetection removes it, so the two calls must be
 * paired to stop the callbacks. Each change notification reaches onImageChanged on the main
 * thread. There the read permission is checked, the file path of the changed image is looked up,
 * and the path is matched against "screenshot".
 */
package com.norroza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Watches the device's images while started and tells the listener when a new one is a
 * screenshot, or that one may have been taken when images can't be read.
 */
public class ScreenshotDetectionDelegate {

    public interface ScreenshotDetectionListener {
        void onScreenCaptured(String path);

        void onScreenCapturedWithDeniedPermission();
    }

    private final Activity mActivity;
    private final ScreenshotDetectionListener mListener;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            onImageChanged(uri);
        }
    };

    public ScreenshotDetectionDelegate(Activity activity, ScreenshotDetectionListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void startScreenshotDetection() {
        mActivity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    public void stopScreenshotDetection() {
        mActivity.getContentResolver().unregisterContentObserver(mObserver);
    }

    private void onImageChanged(Uri uri) {
        // Without read permission the path can't be queried, so any image change is reported as a
        // possible screenshot.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            mListener.onScreenCapturedWithDeniedPermission();
            return;
        }
        String path = getFilePath(uri);
        // Lowercasing with Locale.US keeps the match from depending on the device language.
        // "Screenshot_1.png" matches, and so does any path that has the word in a folder name.
        if (path != null && path.toLowerCase(Locale.US).contains("screenshot")) {
            mListener.onScreenCaptured(path);
        }
    }

    private String getFilePath(Uri uri) {
        Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }
}
