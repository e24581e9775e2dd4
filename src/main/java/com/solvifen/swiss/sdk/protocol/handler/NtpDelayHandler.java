/*
 * Answers a clock-sync request by posting the local receive time in milliseconds as message 30013;
 * the frame contents are ignored.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

public class NtpDelayHandler implements PacketHandler {

    private Handler handler;

    public NtpDelayHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] data, FrameInfo frame) {
        if (handler != null) {
            Message msg = Message.obtain();
            // Taken when the frame is handled and stored as a boxed Long.
            msg.obj = System.currentTimeMillis();
            msg.what = 30013;
            handler.sendMessage(msg);
        }
        return null;
    }

}
