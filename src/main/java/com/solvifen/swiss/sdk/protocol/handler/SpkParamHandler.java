/*
 * Handles speaker parameter frames but acts only on the system preset EQ. When the selector at
 * bytes 19..20 is 3 and frame.param maps to EqParam.SYS_PRESET_EQ, the preset number at 21..22
 * goes out as message 30016 through SpkPresetEQ.valueOf. Any other selector or parameter posts
 * nothing.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.enums.SpkPresetEQ;
import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.protocol.Protocol.EqParam;
import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 扬声器参数
 */
public class SpkParamHandler implements PacketHandler {


    private Handler handler;

    public SpkParamHandler(Handler handler) {
        this.handler = handler;
    }


    @Override
    public byte[] handle(byte[] data, FrameInfo frame) {

        EqParam param = EqParam.fromCode(frame.param);
        // Selector 3 is the only value handled; every other value falls to default and is ignored.
        switch (ByteUtils.readInt(data, 19, 20)) {
            // 系统预定义EQ
            case 3:
                if (param == EqParam.SYS_PRESET_EQ) {
                    int preset = ByteUtils.readInt(data, 21, 22);
                    Message msg = new Message();
                    msg.what = 30016;
                    msg.obj = SpkPresetEQ.valueOf(preset);
                    handler.sendMessage(msg);
                }
                break;
            default:
                break;
        }

        return null;
    }



}
