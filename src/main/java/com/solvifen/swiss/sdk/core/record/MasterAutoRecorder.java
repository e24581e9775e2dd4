package com.solvifen.swiss.sdk.core.record;

import com.solvifen.swiss.provide.listeren.OnReadListener;
import com.solvifen.swiss.sdk.device.SwissDevice;

/**
 * The recorder for the master side: the device's native bridge is enabled, so the polling thread
 * buffers the audio there and this recorder takes it from the bridge.
 */
public class MasterAutoRecorder extends AutoRecorder {
    public MasterAutoRecorder(SwissDevice device, OnReadListener listener) {
        super(device, listener);
    }
}
