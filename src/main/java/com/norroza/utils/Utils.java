/*
 * Static helpers for device and network queries, a progress dialog and formatting. showProgressBar
 * and hideProgressBar share one static dialog, so at most one is tracked at a time.
 */
package com.norroza.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class Utils {

    private static ProgressDialog mProgressDialog;

    /**
     * Large and extra-large screen layouts count as tablets.
     */
    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The device's first non-loopback IPv4 address, or null when it has none.
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first match in the order the system lists interfaces and addresses. Any
            // exception is printed and gives null.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void showProgressBar(Context context) {
        // Any dialog already showing is dismissed first, so a new call replaces the old dialog
        // rather than stacking on top of it.
        hideProgressBar(context);
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The context is unused. The static dialog is dismissed if it is showing and is always
     * dropped, so a repeat call does nothing.
     */
    public static void hideProgressBar(Context context) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the service class's fully qualified name against every running service the
        // system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A traffic speed in bytes per second as text, e.g. 1536 gives "1.5 kB/s", or in bits per
     * second when inBits is set.
     */
    public static String parseSpeed(double bytesPerSecond, boolean inBits) {
        double value = inBits ? bytesPerSecond * 8 : bytesPerSecond;
        String[] units = inBits ? new String[]{"b/s", "kb/s", "Mb/s", "Gb/s"} : new String[]{"B/s", "kB/s", "MB/s", "GB/s"};
        int unit = 0;
        // Each step divides by 1024, up to the largest unit. For example, 1536 bytes with inBits
        // gives 12288 bits, which takes one step to 12.0 kb/s. Values below 1024, negatives
        // included, stay in the base unit.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * "" for null, otherwise the text itself.
     */
    public static String CheckStringNull(String text) {
        return text == null ? "" : text;
    }
}
