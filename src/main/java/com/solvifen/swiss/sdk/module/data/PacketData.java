package com.solvifen.swiss.sdk.module.data;

/**
 * One message for the headset before encoding: its MessageType code, a parameter id and an int
 * value (AudioPacket, NtpPacket, DfuPacket sizes) or raw bytes (DfuPacket data, SnAuthPacket).
 */
public class PacketData {
    private final int type;
    private final int param;
    private final int value;
    private final byte[] data;

    public PacketData(int type, int param, int value, byte[] data) {
        this.type = type;
        this.param = param;
        this.value = value;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getParam() {
        return param;
    }

    public int getValue() {
        return value;
    }

    public byte[] getData() {
        return data;
    }
}
