/*
 * Owns one RFCOMM socket to a headset and its streams. connect creates the socket for
 * SdkConfig.SERIAL_PORT_UUID and connects it on the calling thread. It opens both streams and only
 * then marks the channel connected, while each failure path releases the socket and reports
 * disconnected. Each state change goes through setConnected, which notifies the listener. The
 * connected flag also bounds the loop in readInto.
 */
package com.solvifen.swiss.sdk.module.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothSocket;

import com.solvifen.swiss.provide.utils.SWLog;
import com.solvifen.swiss.sdk.product.SdkConfig;
import com.solvifen.swiss.sdk.codec.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class RfcommSocketChannel {

    private final String tag = RfcommSocketChannel.class.getSimpleName();

    protected InputStream inputStream;
    protected OutputStream outputStream;
    private BluetoothSocket socket;
    private boolean connecting = false;
    private boolean connected = false;
    private ConnectStateListener connectStateListener;

    private void setConnected(boolean connected) {
        this.connected = connected;
        // Clearing connecting on every outcome lets a later connect try again after success or
        // failure.
        connecting = false;

        if (connectStateListener != null) {
            connectStateListener.onConnectStateChanged(connected);
        }
    }

    private BluetoothDevice findConnectedDevice() {
        try {
            // Both hidden platform methods are reached through reflection; any exception, such as
            // a missing method, is caught and yields null.
            Method m = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            m.setAccessible(true);
            int state = (Integer) m.invoke(BluetoothAdapter.getDefaultAdapter());
            // The bonded devices are scanned only when the adapter reports a connected state, and
            // the first one that reports itself connected is returned.
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Set<BluetoothDevice> devicesSet = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                for (BluetoothDevice device : devicesSet) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    isConnectedMethod.setAccessible(true);
                    boolean isConnected = (Boolean) isConnectedMethod.invoke(device);
                    if (isConnected) {
                        return device;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the number of bytes added from offset onward, 0 when the buffer is already full, or
     * -1 when there is no stream, nothing is waiting at offset 0, or an IOException occurs.
     */
    protected final int readInto(byte[] bytes, int offset) {
        if (inputStream == null) {
            return -1;
        }

        try {
            // Past a packet's start (offset > 0) the rest is waited for even if none has arrived yet
            if (offset > 0 || inputStream.available() > 0) {
                final int size = bytes.length;
                final int old = offset;

                if (offset >= size) {
                    return 0;
                }

                // A read of 0 loops again and end of stream stops early. For example, with a
                // 20-byte buffer at offset 4, a stream that ends after 10 more bytes returns 10.
                // Once connected is false, the loop ends after a single read.
                do {
                    int s = inputStream.read(bytes, offset, size - offset);
                    if (s > 0) {
                        offset += s;
                    } else if (s < 0) {
                        break;
                    }
                } while (connected && offset < size);
                return offset - old;
            } else {
                return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    protected final BluetoothDevice getConnectedDevice(BluetoothHeadset headset) {
        if (headset == null) {
            return null;
        }

        List<BluetoothDevice> devices = headset.getConnectedDevices();
        if (devices != null && !devices.isEmpty()) {
            for (BluetoothDevice device : devices) {
                // Only the first listed device is used; when none are listed, the reflection
                // lookup is tried instead.
                return device;
            }
        } else {
            SWLog.i(tag, "getConnectDevice");
            return findConnectedDevice();
        }

        return null;
    }

    protected void close() {
        // The listener hears disconnected before the socket and streams are closed and cleared.
        setConnected(false);
        StreamUtils.closeQuietly(socket);
        StreamUtils.closeQuietly(inputStream);
        StreamUtils.closeQuietly(outputStream);

        socket = null;
        inputStream = null;
        outputStream = null;
    }

    protected final void connect(BluetoothDevice device) {
        // An already connected socket or an attempt in progress makes the call return without
        // notifying the listener.
        if (device == null || (socket != null && socket.isConnected())) {
            return;
        }

        if (connecting) {
            return;
        }

        connecting = true;

        try {
            socket = device.createRfcommSocketToServiceRecord(SdkConfig.SERIAL_PORT_UUID);
            SWLog.i(tag, "create socket");
        } catch (Exception e) {
            e.printStackTrace();

            // A failure to create the socket here, or to connect it below, releases it and reports
            // disconnected, so a later connect can retry.
            StreamUtils.closeQuietly(socket);
            socket = null;
            setConnected(false);
            return;
        }

        try {
            socket.connect();
            SWLog.i(tag, "socket connect");
        } catch (Exception e) {
            e.printStackTrace();

            StreamUtils.closeQuietly(socket);

            socket = null;
            setConnected(false);
            return;
        }

        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            close();
            return;
        }

        // Only once both streams exist does the channel count as connected, which lets readInto
        // wait for the rest of a packet.
        setConnected(true);
    }

    protected void setConnectStateListener(ConnectStateListener listener) {
        connectStateListener = listener;
    }

    protected void write(byte[] bytes) {
        StreamUtils.write(outputStream, bytes);
    }
}
