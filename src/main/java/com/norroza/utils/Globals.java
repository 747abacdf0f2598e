/*
 * Each getInstance call builds a fresh object that resolves the movies directory and creates it
 * again. getSaltString shares a single SecureRandom across calls.
 */
package com.norroza.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.security.SecureRandom;

/**
 * Where recordings, bookmark frames and thumbnails are kept.
 */
public class Globals {

    private static final String SALT_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    private static final SecureRandom RANDOM = new SecureRandom();
    public String videoDirPath;

    private Globals(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // External storage may be unavailable; in that case a movies folder in the app's internal
        // files directory is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        dir.mkdirs();
        videoDirPath = dir.getAbsolutePath();
    }

    public static Globals getInstance(Context context) {
        return new Globals(context);
    }

    /**
     * A random name part of 18 letters and digits.
     */
    public static String getSaltString() {
        StringBuilder salt = new StringBuilder();
        // Each character is drawn uniformly from 36 letters and digits.
        while (salt.length() < 18) {
            salt.append(SALT_CHARS.charAt(RANDOM.nextInt(SALT_CHARS.length())));
        }
        return salt.toString();
    }
}
