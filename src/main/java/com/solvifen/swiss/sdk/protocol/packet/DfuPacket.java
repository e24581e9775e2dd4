/*
 * Encodes firmware-upgrade packets. Types 0 and 2 carry an 8-byte header with the OTA target and a
 * size, type 1 carries raw firmware bytes, and any other type yields null.
 */
package com.solvifen.swiss.sdk.protocol.packet;

import com.solvifen.swiss.sdk.protocol.Protocol.OtaType;
import com.solvifen.swiss.sdk.device.FirmwareUpgrader;
import com.solvifen.swiss.sdk.module.data.PacketData;
import com.solvifen.swiss.sdk.packet.BasePacketEncoder;

/**
 * DFU 消息包的实现
 */
public class DfuPacket extends BasePacketEncoder {

    private byte[] firmwareData = null;

    private byte[] buildOtaHeader(PacketData packet) {
        byte[] packetBytes = new byte[8];
        System.arraycopy(SHORT_PREFIX, 0, packetBytes, 0, SHORT_PREFIX.length);

        // The target byte follows FirmwareUpgrader.phase: 1 selects CS_DSP_OTA, 2 selects
        // BLUETOOTH_OTA, and any other phase keeps the SHORT_PREFIX byte.
        if (1 == FirmwareUpgrader.phase) {
            packetBytes[2] = (byte) OtaType.CS_DSP_OTA.getCode();
        } else if (2 == FirmwareUpgrader.phase) {
            packetBytes[2] = (byte) OtaType.BLUETOOTH_OTA.getCode();
        }

        packetBytes[3] = 0x00;
        int size = packet.getValue();
        // The size goes big-endian into bytes 4 to 7, so 0x00012345 becomes 00 01 23 45.
        packetBytes[4] = (byte) (size >> 24 & 0xFF);
        packetBytes[5] = (byte) (size >> 16 & 0xFF);
        packetBytes[6] = (byte) (size >> 8 & 0xFF);
        packetBytes[7] = (byte) (size & 0xFF);
        return packetBytes;
    }

    @Override
    public byte[] encode(PacketData packet) {
        // Stored before super.encode because buildPayload, which super.encode calls, returns this
        // array for type 1. A null array makes encode return null.
        firmwareData = packet.getData();
        return super.encode(packet);
    }

    @Override
    public byte[] buildPayload(PacketData packet) {
        // 类型0和2发送OTA头，类型1发送固件数据
        if (0 == packet.getType()
                || (2 == packet.getType())) {
            return buildOtaHeader(packet);
        } else if (1 == packet.getType()) {
            return firmwareData;
        }
        return null;
    }
}
