/*
 * Callback that receives a connected flag together with the headset profile proxy.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

import android.bluetooth.BluetoothHeadset;

public interface HeadsetStateListener {
    void onHeadsetStateChanged(boolean connected, BluetoothHeadset headset);
}
