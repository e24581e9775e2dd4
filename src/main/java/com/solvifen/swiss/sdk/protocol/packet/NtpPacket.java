/*
 * Builds a 6-byte NTP payload holding a 32-bit timestamp. A value of 0 means the current time in
 * milliseconds, measured from PacketFactory.timeBase.
 */
package com.solvifen.swiss.sdk.protocol.packet;

import com.solvifen.swiss.sdk.module.data.PacketData;
import com.solvifen.swiss.sdk.packet.BasePacketEncoder;
import com.solvifen.swiss.sdk.packet.PacketFactory;

/**
 * ntp消息包实现
 */
public class NtpPacket extends BasePacketEncoder {
    @Override
    public byte[] buildPayload(PacketData packet) {
        byte[] packetBytes = new byte[6];
        System.arraycopy(SHORT_PREFIX, 0, packetBytes, 0, SHORT_PREFIX.length);
        long time = packet.getValue();
        if (0 == packet.getValue()) {
            time = System.currentTimeMillis() - PacketFactory.timeBase;
        }
        // Only the low 32 bits are sent, big-endian in bytes 2 to 5, so 123456 (0x0001E240) gives
        // 00 01 E2 40.
        packetBytes[2] = (byte) ((time >> 24) & 0xFF);
        packetBytes[3] = (byte) ((time >> 16) & 0xFF);
        packetBytes[4] = (byte) ((time >> 8) & 0xFF);
        packetBytes[5] = (byte) (time & 0xFF);
        return packetBytes;
    }
}
