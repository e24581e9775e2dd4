/*
 * Wraps a BluetoothHeadsetSession created at construction. Each of the five session calls is
 * forwarded only when NullChecks.isNotNull accepts that field; otherwise, readPacket returns null
 * and the other calls do nothing. DefaultSwissModule uses this wrapper as its session.
 */
package com.solvifen.swiss.sdk.module.headset;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.codec.NullChecks;

public class GuardedHeadsetSession implements HeadsetSession {

    private HeadsetSession session = new BluetoothHeadsetSession();

    @Override
    public void close() {
        if (NullChecks.isNotNull(session)) {
            session.close();
        }
    }

    @Override
    public void connect(BluetoothHeadset headset, long delay) {
        if (NullChecks.isNotNull(session)) {
            session.connect(headset, delay);
        }
    }

    @Override
    public void setConnectStateListener(ConnectStateListener listener) {
        if (NullChecks.isNotNull(session)) {
            session.setConnectStateListener(listener);
        }
    }

    @Override
    public void write(byte[] bytes) {
        if (NullChecks.isNotNull(session)) {
            session.write(bytes);
        }
    }

    @Override
    public byte[] readPacket() {
        if (NullChecks.isNotNull(session)) {
            return session.readPacket();
        }
        return null;
    }
}
