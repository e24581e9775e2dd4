package com.solvifen.swiss.sdk.core.record;

import com.solvifen.swiss.provide.listeren.OnReadListener;
import com.solvifen.swiss.sdk.common.thread.BackgroundExecutor;
import com.solvifen.swiss.sdk.device.SwissDevice;

/**
 * Records the device's audio on an SDK worker thread: start() starts the device stream, each
 * decoded chunk goes to the listener with the running PCM byte count and the device's time stamp,
 * and after stop() the stream is stopped and the listener told onReadEnd (after stop() has
 * returned). The listener may be null: the stream then runs and is drained all the same.
 */
public abstract class AutoRecorder {
    private final SwissDevice device;
    private final OnReadListener listener;
    private volatile boolean running;

    protected AutoRecorder(SwissDevice device, OnReadListener listener) {
        this.device = device;
        this.listener = listener;
    }

    public void start() {
        if (running || device == null) {
            return;
        }
        running = true;
        device.reset();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
    }

    public void stop() {
        running = false;
    }

    private void record() {
        long total = 0;
        while (running) {
            byte[] pcm = device.readData();
            if (pcm != null && pcm.length > 0) {
                total += pcm.length;
                if (listener != null) {
                    listener.onRead(pcm, total, device.getByteCount());
                }
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        device.close();
        if (listener != null) {
            listener.onReadEnd();
        }
    }
}
