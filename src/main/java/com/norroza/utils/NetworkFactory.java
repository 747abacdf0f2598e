/*
 * A lazily created shared instance that reports whether any network is active and connected, using
 * the caller's context. The network type plays no part.
 */
package com.norroza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkFactory {

    private static NetworkFactory mInstance;

    public static synchronized NetworkFactory getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkFactory();
        }
        return mInstance;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
