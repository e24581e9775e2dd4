/*
 * Assembles a full packet from a 9-byte outer header, an 8-byte command header, the subclass
 * payload and one trailing checksum byte. encode first asks buildPayload for the payload and
 * derives both length fields from it. It then builds the headers and copies everything into one
 * array. The headers take sequence and deviceType from PacketFactory's static fields, so every
 * encoder shares one counter.
 */
package com.solvifen.swiss.sdk.packet;

import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.module.data.PacketData;

/**
 * 包编码器基类
 */
public abstract class BasePacketEncoder implements PacketEncoder {

    private byte[] header = null;
    private byte[] commandHeader = null;
    private byte[] payload = null;
    private int payloadLength = -1;
    private int packetLength = -1;

    /**
     * 构建外层包头
     */
    private void buildHeader() {
        header = new byte[9];
        System.arraycopy(PREFIX, 0, header, 0, PREFIX.length);
        // Only the low 8 bits of packetLength fit in this byte, so lengths above 255 wrap.
        if (packetLength > 0) {
            header[3] = (byte) packetLength;
        }

        // Wraps after 255: a sequence of 255 is still used and becomes 256, and the next packet
        // resets it to 0.
        if (PacketFactory.sequence > 255) {
            PacketFactory.sequence = 0;
        }
        header[5] = (byte) (PacketFactory.sequence++ & 0xFF);
        header[6] = (byte) (PacketFactory.deviceType & 0xFF);
        header[8] = ByteUtils.checksum(header, 8);
    }

    /**
     * 构建内层包头
     * @param messageType 消息类型
     */
    private void buildCommandHeader(int messageType) {
        commandHeader = new byte[8];
        System.arraycopy(SUB_PREFIX, 0, commandHeader, 0, SUB_PREFIX.length);
        if (payloadLength > 0) {
            commandHeader[5] = (byte) (payloadLength & 0xFF);
        }

        commandHeader[7] = (byte) (messageType & 0xFF);
    }

    /**
     * 包编码方法，将包数据编码为完整包
     * @param packet 包数据
     * @return byte[] 完整包
     */
    @Override
    public byte[] encode(PacketData packet) {
        payload = buildPayload(packet);
        if(null == payload) {
            return null;
        }

        // Example: a 6-byte payload gives payloadLength 8 + 6 - 2 = 12 and packetLength 24, which
        // equals 9 + 8 + 6 + 1.
        payloadLength = SUB_PREFIX.length + payload.length - 2;
        // 外层包头之后的内容长度加上末尾的校验字节
        packetLength = payloadLength + 11 + 1;

        buildCommandHeader(packet.getType());
        buildHeader();

        if (null != header && null != commandHeader) {
            byte[] packetBytes = new byte[packetLength];
            System.arraycopy(header, 0, packetBytes, 0, header.length);
            System.arraycopy(commandHeader, 0, packetBytes, PREFIX.length, commandHeader.length);
            System.arraycopy(payload, 0, packetBytes, PREFIX.length + commandHeader.length, payload.length);
            // checksumRange is given start 9, just past the outer header, and end packetLength -
            // 1. The outer header has its own checksum at index 8.
            packetBytes[packetLength - 1] = ByteUtils.checksumRange(packetBytes, PREFIX.length, packetLength - 1);
            return packetBytes;
        } else {
            return null;
        }
    }

    /**
     * 构建载荷数据，子类实现
     * @param packet 包数据
     * @return byte[]  载荷
     */
    public abstract byte[] buildPayload(PacketData packet);
}
