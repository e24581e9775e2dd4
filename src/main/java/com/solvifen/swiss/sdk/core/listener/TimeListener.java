package com.solvifen.swiss.sdk.core.listener;

/**
 * Told the time of each audio frame: ms on the phone's clock, or 0 when the frame carries none.
 */
public interface TimeListener {
    void onTime(long time);
}
