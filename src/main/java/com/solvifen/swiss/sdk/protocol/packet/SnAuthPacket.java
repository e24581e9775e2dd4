/*
 * Builds the 20-byte serial-number authentication response. encode stores the serial bytes from
 * PacketData, and buildPayload copies them to offset 4 of the LONG_PREFIX template.
 */
package com.solvifen.swiss.sdk.protocol.packet;

import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.module.data.PacketData;
import com.solvifen.swiss.sdk.packet.BasePacketEncoder;

/**
 * SN认证响应消息包实现
 */
public class SnAuthPacket extends BasePacketEncoder {
    private byte[] serialNumber = null;

    @Override
    public byte[] encode(PacketData packet) {

        serialNumber = packet.getData();
        return super.encode(packet);
    }

    @Override
    public byte[] buildPayload(PacketData packet) {
        byte[] packetBytes = new byte[LONG_PREFIX.length];
        // Other types get an all-zero 20-byte payload. A serial longer than 16 bytes does not fit,
        // and the copy throws.
        if (MessageType.SN_AUTH_RESPONSE.getCode() == packet.getType()) {
            System.arraycopy(LONG_PREFIX, 0, packetBytes, 0, LONG_PREFIX.length);
            System.arraycopy(serialNumber, 0, packetBytes, 4, serialNumber.length);
        }
        return packetBytes;
    }
}
