/*
 * Encodes a parameter/value pair as a 6-byte payload.
 */
package com.solvifen.swiss.sdk.protocol.packet;

import com.solvifen.swiss.sdk.module.data.PacketData;
import com.solvifen.swiss.sdk.packet.BasePacketEncoder;

/**
 * 音频消息包实现
 */
public class AudioPacket extends BasePacketEncoder {
    @Override
    public byte[] buildPayload(PacketData packet) {
        byte[] packetBytes = new byte[6];
        System.arraycopy(SHORT_PREFIX, 0, packetBytes, 0, SHORT_PREFIX.length);
        // Each number splits into a high byte x / 256 and a low byte x & 0xFF, so param 300 gives
        // 1 and 44.
        packetBytes[2] = (byte) (packet.getParam() / 256 & 0xFF);
        packetBytes[3] = (byte) (packet.getParam() & 0xFF);
        packetBytes[4] = (byte) (packet.getValue() / 256 & 0xFF);
        packetBytes[5] = (byte) (packet.getValue() & 0xFF);

        return packetBytes;
    }
}
