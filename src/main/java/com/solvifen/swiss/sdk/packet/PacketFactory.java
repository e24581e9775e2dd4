/*
 * Picks an encoder for a message code and holds static protocol state that the encoders read: the
 * rolling sequence number, the device type written into outer headers, and the time base for NTP
 * timestamps. Every createPacket call returns a new encoder, so one packet's per-encoder fields
 * never carry into the next.
 */
package com.solvifen.swiss.sdk.packet;

import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.protocol.packet.AudioPacket;
import com.solvifen.swiss.sdk.protocol.packet.DfuPacket;
import com.solvifen.swiss.sdk.protocol.packet.NtpPacket;
import com.solvifen.swiss.sdk.protocol.packet.SnAuthPacket;

/**
 * 包工厂类
 */
public class PacketFactory {
    public static int sequence = 0;
    public static int deviceType = 0;
    public static long timeBase = 0;
    private static PacketFactory instance = new PacketFactory();

    public static PacketFactory getInstance() {
        return instance;
    }

    /**
     * 根据消息类型创建包编码器
     * @param messageType 消息类型
     * @return PacketEncoder 包编码器
     */
    public PacketEncoder createPacket(int messageType) {
        PacketEncoder packetEncoder = null;

        MessageType type = MessageType.fromCode(messageType);
        // Codes that MessageType does not recognize give null, and so do recognized types missing
        // from the switch, through the default branch. Callers must check for null before
        // encoding.
        if (null == type) {
            return null;
        }

        switch (type) {
            case DFU_BEGIN:
            case DFU_DATA:
            case DFU_END:
                packetEncoder = new DfuPacket();
                break;

            case AUDIO_BEGIN:
            case AUDIO_END:
            case MIC_PARAM:
            case SPK_PARAM:
            case MONITOR:
            case AGC_PARAM:
            case ANS_PARAM:
            case EFFECT_PARAM:
            case EXTEND_PARAMTERS:
                packetEncoder = new AudioPacket();
                break;

            case NTP_SYNC:
            case NTP_DELAY_RESP:
            case NTP_DELAY_RESP_FINAL:
                packetEncoder = new NtpPacket();
                break;

            case SN_AUTH_RESPONSE:
                packetEncoder = new SnAuthPacket();
                break;

            default:
                break;
        }

        return packetEncoder;
    }
}
