/*
 * Contract for a headset link: delayed connect, close, raw writes, connection callbacks and single
 * framed reads.
 */
package com.solvifen.swiss.sdk.module.headset;

import android.bluetooth.BluetoothHeadset;

public interface HeadsetSession {
    void close();

    void connect(BluetoothHeadset headset, long delay);

    void setConnectStateListener(ConnectStateListener listener);

    void write(byte[] bytes);

    byte[] readPacket();
}
