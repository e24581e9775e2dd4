package com.solvifen.swiss.sdk.core.record;

import com.solvifen.swiss.provide.listeren.OnReadListener;
import com.solvifen.swiss.sdk.device.SwissDevice;

/**
 * The recorder for the slave side: the native bridge is off, so this recorder reads the headset's
 * frames itself while the polling thread leaves the stream to it.
 */
public class SlaveAutoRecorder extends AutoRecorder {
    public SlaveAutoRecorder(SwissDevice device, OnReadListener listener) {
        super(device, listener);
    }
}
