package com.solvifen.swiss.jni;

import java.io.ByteArrayOutputStream;

/**
 * Hands decoded audio from the SDK's polling thread to the reader of the master recording. While
 * enabled, the polling thread writes every decoded chunk here and readData() takes all that is
 * buffered; it is ready for more while less than {@link #CAPACITY} bytes wait.
 */
public class NativeBridge {
    public static final int CAPACITY = 1 << 20;
    private static final NativeBridge instance = new NativeBridge();
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private volatile boolean enabled;

    private NativeBridge() {
    }

    public static NativeBridge getInstance() {
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        buffer.reset();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized boolean isReady() {
        return enabled && buffer.size() < CAPACITY;
    }

    public synchronized void writeData(byte[] data) {
        if (enabled && data != null) {
            buffer.write(data, 0, data.length);
        }
    }

    /**
     * @return everything buffered, or null when nothing is
     */
    public synchronized byte[] readData() {
        if (buffer.size() == 0) {
            return null;
        }
        byte[] data = buffer.toByteArray();
        buffer.reset();
        return data;
    }
}
