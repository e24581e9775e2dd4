/*
 * Contract for turning a PacketData into bytes to send, plus shared byte templates that encoders
 * copy into their headers and payloads.
 */
package com.solvifen.swiss.sdk.packet;

import com.solvifen.swiss.sdk.module.data.PacketData;

/**
 * 包编码器接口
 */
public interface PacketEncoder {
    /**
     * 包编码方法，将包数据编码为完整包
     * @param packet 包数据
     * @return byte[] 完整包
     */
    byte[] encode(PacketData packet);

    /**
     * PREFIX is the 9-byte outer header, SUB_PREFIX is the 8-byte inner header, and SHORT_PREFIX
     * and LONG_PREFIX start the 6- and 20-byte payloads.
     */
    byte[] PREFIX       = {(byte) 0xFF, 0x5A, 0x00, 0x16, 0x40, 0x00, 0x00, 0x02, 0x00};
    byte[] SUB_PREFIX   = {0x00, 0x00, 0x53, 0x53, 0x00, 0x0C, 0x00, 0x00};
    byte[] SHORT_PREFIX = {0x00, 0x06, 0x00, 0x00, 0x00, 0x00};
    byte[] LONG_PREFIX  = {0x00, 0x14, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                           0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
}
