/*
 * Pulls a serial number and a machine code out of an SN/auth frame and posts them as message
 * 30007, in a Bundle under "sn" and "machine_code".
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.utils.SWUtils;
import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

import java.util.Arrays;

/**
 * SN 和授权码验证
 */

public class SnAuthHandler implements PacketHandler {

    private Handler handler;

    public SnAuthHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] data, FrameInfo frame) {
        int length = ByteUtils.readInt(data, 17, 18);
        // Only a length field of 28 is accepted; data of 18 bytes or fewer reads as 0 and is
        // dropped here.
        if (length != 28) return null;


        // The serial is bytes 21..36 (16 bytes). The machine code is built from 4 + 2 + 2 bytes at
        // 37..44, each part converted separately and joined in that order.
        byte[] sn = Arrays.copyOfRange(data, 21, 37);
        byte[] code1 = Arrays.copyOfRange(data, 37, 41);
        byte[] code2 = Arrays.copyOfRange(data, 41, 43);
        byte[] code3 = Arrays.copyOfRange(data, 43, 45);

        String snStr = SWUtils.bytetoString(sn);
        String machineCode = SWUtils.bytetoString(code1) + SWUtils.bytetoString(code2) + SWUtils.bytetoString(code3);
        Message msg = new Message();
        msg.what = 30007;
        Bundle bundle = new Bundle();
        bundle.putString("sn", snStr);
        bundle.putString("machine_code", machineCode);
        msg.setData(bundle);
        handler.sendMessage(msg);

        return null;
    }
}
