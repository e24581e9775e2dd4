/*
 * Drives an RfcommSocketChannel for one headset. connect schedules a background task that picks a
 * connected device, sends a connect broadcast and opens the socket. readPacket rebuilds framed
 * packets from the channel. The headset passed to connect is remembered, so a later connect with
 * null reuses it.
 */
package com.solvifen.swiss.sdk.module.headset;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.common.thread.BackgroundExecutor;
import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.codec.PacketUtils;

public class BluetoothHeadsetSession implements HeadsetSession {

    private RfcommSocketChannel channel = new RfcommSocketChannel();
    private BluetoothHeadset headset;

    @Override
    public void close() {
        if (channel != null) {
            channel.close();
        }
    }

    @Override
    public void connect(final BluetoothHeadset headset, long delay) {
        if (headset != null) {
            this.headset = headset;
        }

        if (channel == null) {
            return;
        }

        BackgroundExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice device = channel.getConnectedDevice(BluetoothHeadsetSession.this.headset);
                if (device != null) {
                    PacketUtils.sendConnectBroadcast();
                    channel.connect(device);
                }
            }
        }, delay);
    }

    @Override
    public void setConnectStateListener(ConnectStateListener listener) {
        if (channel != null) {
            channel.setConnectStateListener(listener);
        }
    }

    @Override
    public void write(byte[] bytes) {
        if (channel != null) {
            channel.write(bytes);
        }
    }

    @Override
    public byte[] readPacket() {
        if (channel == null) {
            return null;
        }

        byte[] buffer = new byte[4];
        final int headerSize = channel.readInto(buffer, 0);

        // readInto returns -1 when nothing is waiting at offset 0, so an idle channel gives null
        // without blocking.
        if (headerSize != buffer.length) {
            return null;
        }

        final int head1 = buffer[0] & 0xff, head2 = buffer[1] & 0xff;
        // A header that does not start with 0xFF then 0x5A has already been consumed, so the next
        // call reads from the bytes that follow it.
        if (head1 == 0xff && head2 == 0x5a) {

            // Current packet total size
            final int size = ByteUtils.readInt(buffer, 2, 3);
            if (size < buffer.length) {
                return null;
            }

            // size counts the header too. For a size of 20, the four header bytes are copied and
            // 16 more are read starting at offset 4.
            byte[] packet = new byte[size];
            System.arraycopy(buffer, 0, packet, 0, buffer.length);

            final int readSize = channel.readInto(packet, headerSize);
            // A packet under 13 bytes cannot hold indexes 11 and 12, so it is dropped before they
            // are checked.
            if (readSize != size - headerSize || packet.length < 13) {
                return null;
            }

            // bytes 11 and 12 must both be 'S' (0x53)
            if ((packet[11] & 0xff) == 0x53 && (packet[12] & 0xff) == 0x53) {
                return packet;
            }
        }
        return null;
    }
}
