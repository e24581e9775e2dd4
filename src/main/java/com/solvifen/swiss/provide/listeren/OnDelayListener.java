package com.solvifen.swiss.provide.listeren;

/**
 * Result of the headset delay test: the delay between the headset's audio and the phone's clock.
 */
public interface OnDelayListener {
    void onDelay(long delayMs);
}
