/*
 * Decodes a DSP parameter frame into up to four handler messages. Two parameter codes, at bytes
 * 37..38 and 19..20, are checked independently, and a match posts the value stored right after
 * that code. Then the mode byte at 34 is always posted, followed by a flag taken from its top two
 * bits.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.protocol.Protocol.DspParam;
import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

import java.util.Arrays;

/**
 * 均衡开关
 */

public class EffectParamHandler implements PacketHandler {


    private Handler handler;

    public EffectParamHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] data, FrameInfo frame) {

        int soundEffect = ByteUtils.readInt(data, 37, 38);
        if (soundEffect == DspParam.SOUND_EFFECT.getCode()) {
            Message msg = new Message();
            msg.what = 30005;
            msg.obj = ByteUtils.readInt(data, 39, 40);
            handler.sendMessage(msg);
        }


        int revbRatio = ByteUtils.readInt(data, 19, 20);
        if (revbRatio == DspParam.REVB_RATIO.getCode()) {
            Message msg = new Message();
            msg.what = 30006;
            msg.obj = ByteUtils.readInt(data, 21, 22);
            handler.sendMessage(msg);
        }
        Message msg = new Message();
        // The one-byte copy is read unsigned, so mode is 0..255. If data ends exactly at index 34,
        // the padded copy gives 0.
        int mode = ByteUtils.readInt(Arrays.copyOfRange(data, 34, 35), 0, 0);
        msg.what = 30009;
        msg.obj = mode;
        handler.sendMessage(msg);

        msg = new Message();
        msg.what = 30008;
        // Shifting right by 6 leaves the top two bits, 0..3; 0xC5 gives 3, which is compared with
        // State.OPEN's value.
        byte devocal = (byte) (mode >> 6 & 0xff);
        msg.obj = devocal == State.OPEN.getValue() ? true : false;
        handler.sendMessage(msg);
        return null;
    }


}
