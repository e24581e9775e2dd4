/*
 * Turns a raw value at bytes 27..28 into a level from 0 to 100 and posts it in arg1 of message
 * 30001. The shared ProtocolManager.batteryLevel is used so that only changes are posted.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;
import com.solvifen.swiss.sdk.protocol2.ProtocolManager;

/**
 * 电池电量
 */

public class StatusInfoHandler implements PacketHandler {

    private Handler handler;

    public StatusInfoHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] data, FrameInfo frame) {

        if (frame.length < 18) {
            return null;
        }

        int value = ByteUtils.readInt(data, 27, 28);
        int level = 100;

        if (value <= 3400) {
            level = 0;
        } else if (value < 4250) {
            // Linear between 3400 and 4250: 3825 gives 425 * 100 / 850 = 50, while 3408 rounds
            // down to 0.
            level = (value - 3400) * 100 / 850;
        }

        // A level of 0 is stored but never posted.
        if (level > 0 && ProtocolManager.batteryLevel != level) {
            Message msg = Message.obtain();
            msg.arg1 = level;
            msg.what = 30001;
            handler.sendMessage(msg);

        }
        ProtocolManager.batteryLevel = level;
        return null;
    }
}
