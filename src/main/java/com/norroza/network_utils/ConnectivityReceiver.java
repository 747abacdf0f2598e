/*
 * On each broadcast, onReceive asks isConnected for the current state and forwards the answer to
 * the single static listener, if one is set.
 */
package com.norroza.network_utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norroza.NorroZaApp;

/**
 * Tells the listener NorroZaApp.setConnectivityListener gave it whether the device is online
 * after each connectivity change.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static and shared by every receiver instance; while it is null, broadcasts are ignored.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    /**
     * Uses the application instance rather than a caller's context, so it can be called from
     * anywhere once the app object exists. Having no active network counts as offline.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) NorroZaApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
