/*
 * startMeasuring starts a background thread, records baseline byte counters and schedules mSample.
 * mSample computes speeds against the previous sample, hands them to each listener and reschedules
 * itself. This continues until stopMeasuring removes it and quits the thread. Listeners are
 * therefore called on that background thread, not on the UI thread.
 */
package com.norroza.utils;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Samples the device's traffic counters about once a second on its own thread and reports the
 * speed up and down since the previous sample to every registered listener.
 */
public class TrafficSpeedMeasurer {

    public enum TrafficType {
        ALL
    }

    private static final long SAMPLE_INTERVAL = 1000;
    /**
     * Copy-on-write, so listeners can be added or removed from any thread while a sample is
     * iterating over them.
     */
    private final List<ITrafficSpeedListener> mListeners = new CopyOnWriteArrayList<>();
    private HandlerThread mThread;
    private Handler mHandler;
    private long mLastTxBytes, mLastRxBytes, mLastTime;

    /**
     * Only the device's total traffic is measured.
     */
    public TrafficSpeedMeasurer(TrafficType trafficType) {
    }

    public void registerListener(ITrafficSpeedListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ITrafficSpeedListener listener) {
        mListeners.remove(listener);
    }

    public void startMeasuring() {
        mThread = new HandlerThread("TrafficSpeedMeasurer");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mLastTxBytes = txBytes();
        mLastRxBytes = rxBytes();
        mLastTime = SystemClock.elapsedRealtime();
        mHandler.postDelayed(mSample, SAMPLE_INTERVAL);
    }

    public void stopMeasuring() {
        if (mThread != null) {
            // Pending samples are removed before the thread quits, so none is left queued on a
            // stopped looper.
            mHandler.removeCallbacks(mSample);
            mThread.quit();
            mThread = null;
        }
    }

    private final Runnable mSample = new Runnable() {
        @Override
        public void run() {
            long txBytes = txBytes();
            long rxBytes = rxBytes();
            long now = SystemClock.elapsedRealtime();
            // The elapsed time is at least one millisecond, so the speed never divides by zero.
            // For example, 3000 more bytes after 1500 ms gives 3000 / 1.5 = 2000 bytes per second.
            double seconds = Math.max(now - mLastTime, 1) / 1000.0;
            double upStream = (txBytes - mLastTxBytes) / seconds;
            double downStream = (rxBytes - mLastRxBytes) / seconds;
            mLastTxBytes = txBytes;
            mLastRxBytes = rxBytes;
            mLastTime = now;
            for (ITrafficSpeedListener listener : mListeners) {
                listener.onTrafficSpeedMeasured(upStream, downStream);
            }
            mHandler.postDelayed(this, SAMPLE_INTERVAL);
        }
    };

    private long txBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    private long rxBytes() {
        return TrafficStats.getTotalRxBytes();
    }
}
