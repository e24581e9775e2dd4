/*
 * Produces a 9-byte packet with only the outer header. It ignores its PacketData argument and
 * shares PacketFactory's sequence counter with the other encoders.
 */
package com.solvifen.swiss.sdk.protocol.packet;

import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.module.data.PacketData;
import com.solvifen.swiss.sdk.packet.PacketEncoder;
import com.solvifen.swiss.sdk.packet.PacketFactory;

/**
 * 仅含外层包头的消息包
 */
public class SimplePacket implements PacketEncoder {
    @Override
    public byte[] encode(PacketData packet) {
        byte[] data = new byte[9];
        System.arraycopy(PREFIX, 0, data, 0, PREFIX.length);
        data[3] = (byte) data.length;

        if (PacketFactory.sequence > 255) {
            PacketFactory.sequence = 0;
        }
        data[5] = (byte) (PacketFactory.sequence++ & 0xFF);
        data[6] = (byte) (PacketFactory.deviceType & 0xFF);
        // Index 7 is non-zero in PREFIX, so it is cleared before checksum(data, 8) runs.
        data[7] = 0;
        data[8] = ByteUtils.checksum(data, 8);
        return data;
    }
}
