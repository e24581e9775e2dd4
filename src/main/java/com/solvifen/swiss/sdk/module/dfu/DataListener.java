package com.solvifen.swiss.sdk.module.dfu;

/**
 * Told how many bytes of the current firmware image the headset has received.
 */
public interface DataListener {
    void onDataReceived(long progress);
}
