package com.solvifen.swiss.sdk.common.stats;

import com.solvifen.swiss.sdk.core.listener.TimeListener;

/**
 * Keeps the time stamp of the newest audio frame (what {@code Device.getPcmTimestamp()} reports);
 * cleared on every connect and disconnect.
 */
public class ByteCounter implements TimeListener {
    private volatile long count;

    @Override
    public void onTime(long time) {
        count = time;
    }

    public void reset() {
        count = 0;
    }

    public long count() {
        return count;
    }
}
