package com.solvifen.swiss.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.solvifen.swiss.provide.listeren.OnDelayListener;
import com.solvifen.swiss.sdk.common.thread.BackgroundExecutor;
import com.solvifen.swiss.sdk.dialog.DelayTestDialog;

/**
 * Measures how late the headset's audio arrives: it starts the device stream, waits for the first
 * audio, and reports the phone's clock minus that audio's time-synced timestamp (-1 when no audio
 * came within {@link #TIMEOUT_MS}). A dialog naming the device is shown meanwhile; the result goes to
 * the listener on the main thread.
 */
public class DelayTester {
    static final long TIMEOUT_MS = 3000;

    private final Activity activity;
    private final String deviceName;
    private final Device device;
    private final OnDelayListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DelayTestDialog dialog;

    public DelayTester(Activity activity, String deviceName, Device device, OnDelayListener listener) {
        this.activity = activity;
        this.deviceName = deviceName;
        this.device = device;
        this.listener = listener;
    }

    public void prepare() {
        if (activity != null) {
            dialog = new DelayTestDialog(activity, deviceName);
        }
    }

    public void start() {
        if (dialog != null) {
            dialog.show();
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long delay = measure();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        listener.onDelay(delay);
                    }
                });
            }
        });
    }

    private long measure() {
        device.startRecord();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        long delay = -1;
        while (System.currentTimeMillis() < end) {
            byte[] pcm = device.readPcm();
            if (pcm != null && pcm.length > 0) {
                delay = Math.max(0, System.currentTimeMillis() - device.getPcmTimestamp());
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }
        device.stopRecord();
        return delay;
    }
}
