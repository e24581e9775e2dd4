/*
 * Copies the audio payload out of stream frames and reports a time for each frame to the
 * TimeListener. The versioned type carries a 4-byte big-endian time at offset 17. That moves the
 * payload start from 17 to 21 and its length from frame.length - 6 to frame.length - 10; the time
 * sent is the value plus PacketFactory.timeBase. The plain type reports time 0. The copied payload
 * is returned, or null when a bounds check fails.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import com.solvifen.swiss.sdk.core.listener.TimeListener;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.packet.PacketFactory;
import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 音频数据解包
 */

public class AudioStreamHandler implements PacketHandler {

    private TimeListener timeListener;

    public AudioStreamHandler(TimeListener timeListener) {
        this.timeListener = timeListener;
    }

    @Override
    public byte[] handle(byte[] data, FrameInfo frame) {

        int offset = 0;
        int length = 0;


        if (data == null) {
            return null;
        }

        if (MessageType.AUDIO_STREAM_VER == frame.type) {
            offset = 21;
            // This check guarantees that bytes 17..20 exist before the time is copied.
            if (data.length < offset) {
                return null;
            }
            byte res[] = new byte[4];
            System.arraycopy(data, 17, res, 0, res.length);
            int timeVal = res[3] & 0xff | ((res[2] & 0xff) << 8) | ((res[1] & 0xff) << 16) | ((res[0] & 0xff) << 24);
            length = frame.length - 10;
            if (timeListener != null) {
                timeListener.onTime(timeVal + PacketFactory.timeBase);
            }
        } else if (MessageType.AUDIO_STREAM == frame.type) {
            length = frame.length - 6;
            offset = 17;
            if (timeListener != null) {
                timeListener.onTime(0);
            }
        }
        // Any other frame type leaves offset and length at 0 and gets an empty array. This check
        // also rejects a declared length that runs past the end of data.
        if (length < 0 || offset > data.length || length > data.length - offset) {
            return null;
        }
        byte[] dst = new byte[length];

        System.arraycopy(data, offset, dst, 0, dst.length);
        return dst;
    }
}
