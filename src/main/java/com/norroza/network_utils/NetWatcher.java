/*
 * Reacts to a broadcast by reading the Wi-Fi and mobile network entries from ConnectivityManager,
 * and opens DashboardActivity when either entry reports itself available.
 */
package com.norroza.network_utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norroza.DashboardActivity;

public class NetWatcher extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm;
        NetworkInfo wifiNwInfo, mobileNwInfo;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiNwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobileNwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Either network type is enough. A null entry, as on a device without that radio, counts
        // as unavailable.
        if ((wifiNwInfo != null && wifiNwInfo.isAvailable())|| (mobileNwInfo != null && mobileNwInfo.isAvailable())) {
            Intent i = new Intent(context, DashboardActivity.class);
            // This flag is needed because the receiver's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
