/*
 * Every accessor opens the same private preferences file by name, so a value written through any
 * method is visible to all of them. Writes use apply(): the in-memory value changes at once and
 * the disk write happens in the background.
 */
package com.norroza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. A String value that was never set reads as "".
 */
public class AppSharedPreference {

    private static final String PREFS_NAME = "norroza_preferences";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getPreferences(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    public static void setPreference(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * An int stored under a key can't be read back with getPreferences. That method reads a String
     * and throws ClassCastException for an int value.
     */
    public static void setPreference(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPreferences(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void clearPreference(Context context) {
        getSharedPreferences(context).edit().clear().apply();
    }
}
