/*
 * Callback told whether the RFCOMM socket connection is now up or down.
 */
package com.solvifen.swiss.sdk.module.headset;

public interface ConnectStateListener {
    void onConnectStateChanged(boolean connected);
}
