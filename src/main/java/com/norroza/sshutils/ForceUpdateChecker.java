/*
 * Used as a chain: with() wraps a context, onUpdateNeeded() sets the listener, and check() reads
 * the remote config keys and calls the listener at most once per call. check() reads whatever
 * values the remote config instance currently holds and fetches nothing itself. Values must
 * therefore already be fetched and activated elsewhere before it can see new ones.
 */
package com.norroza.sshutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Compares the installed version with the one the remote configuration requires and tells the
 * listener when an update is needed.
 */
public class ForceUpdateChecker {

    private static final String TAG = ForceUpdateChecker.class.getSimpleName();
    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";
    public static final String KEY_UPDATE_MESSAGE = "force_update_message";

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl, String message);
    }

    private final Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            String requiredVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
            // Versions are compared as exact strings, so any difference triggers the listener,
            // whether the installed version is older or newer. With no listener set, nothing
            // happens.
            if (!TextUtils.equals(requiredVersion, getAppVersion()) && onUpdateNeededListener != null) {
                onUpdateNeededListener.onUpdateNeeded(remoteConfig.getString(KEY_UPDATE_URL),
                        remoteConfig.getString(KEY_UPDATE_MESSAGE));
            }
        }
    }

    /**
     * Falls back to "" when the package can't be found, so the comparison in check() still runs.
     */
    private String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            return "";
        }
    }
}
