package com.norroza.utils;

public interface ITrafficSpeedListener {

    /**
     * Bytes per second sent and received since the last sample.
     */
    void onTrafficSpeedMeasured(double upStream, double downStream);
}
