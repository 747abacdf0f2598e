/*
 * A lazily created shared instance that parses time labels.
 */
package com.norroza.utils;

public class DateFactory {

    private static DateFactory mInstance;

    public static synchronized DateFactory getInstance() {
        if (mInstance == null) {
            mInstance = new DateFactory();
        }
        return mInstance;
    }

    /**
     * "HH:MM:SS" or "MM:SS" to seconds: "01:02:05" gives 3725 and "02:05" gives 125.
     */
    public long convertSeconds(String time) {
        long seconds = 0;
        // Each part shifts the total by one base-60 place, so any number of parts works. A
        // non-numeric or empty part throws NumberFormatException.
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }
}
