/*
 * Starts Bluetooth monitoring and registers the callback for headset state changes.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

public interface ConnectionController {
    void start();
    void setStateListener(HeadsetStateListener stateListener);
}
