/*
 * Handles microphone parameter frames but acts only on the system preset EQ. When the selector at
 * bytes 19..20 is 3 and frame.param maps to SYS_PRESET_EQ, the preset number at 21..22 is posted
 * as message 30015. All other frames post nothing, and no payload is returned.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.protocol.Protocol.MicGainParam;
import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 麦克风参数
 */
public class MicParamHandler implements PacketHandler {


    private Handler handler;

    public MicParamHandler(Handler handler) {
        this.handler = handler;
    }


    @Override
    public byte[] handle(byte[] data, FrameInfo frame) {

        MicGainParam param = MicGainParam.fromCode(frame.param);
        switch (ByteUtils.readInt(data, 19, 20)) {
            // 系统预定义EQ
            case 3:
                // The selector and the frame parameter must both match before the preset is read.
                if (param == MicGainParam.SYS_PRESET_EQ) {
                    int preset = ByteUtils.readInt(data, 21, 22);
                    Message msg = new Message();
                    msg.what = 30015;
                    msg.obj = MicPresetEQ.valueOf(preset);
                    handler.sendMessage(msg);
                }
                break;
            default:
                break;
        }


        return null;
    }
}
