/*
 * Checks that a connectivity-change broadcast starts DashboardActivity only when a network is
 * usable. The test sets the fake connectivity manager's Wi-Fi and mobile entries, then sends the
 * broadcast from the application. After idling the main looper, it reads back whatever activity
 * the application was asked to start.
 */
package com.norroza.network_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norroza.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetWatcherTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Builds network info for one connection type: connected, available and connected-flag true,
     * or disconnected with both false.
     */
    private void setNetwork(int type, boolean available) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(available ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, available, available);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(type, info);
    }

    private Intent broadcastConnectivityChange() {
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the broadcast started no activity, which the first check relies on.
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void connectivityBroadcastOpensDashboardOnlyWithANetworkAvailable() {
        // Both Wi-Fi and mobile are marked unusable, so no screen may open; Wi-Fi alone becoming
        // available is enough to open the dashboard.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        assertNull(broadcastConnectivityChange());

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(DashboardActivity.class.getName(), broadcastConnectivityChange().getComponent().getClassName());
    }
}
